// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.IBlockData): a block type with its data value,
// as a world holds it.
package net.minecraft.server.v1_12_R1;

public interface IBlockData {
    Block getBlock();

    /** How much of the block the player breaks in one tick: 1 breaks it at once, 0 never. */
    float a(EntityHuman player, World world, BlockPosition position);

    /** The block's outline box in its own space (0 to 1). */
    AxisAlignedBB e(IBlockAccess world, BlockPosition position);
}
