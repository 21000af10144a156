// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.IBlockAccess): what reads the blocks of a world.
package net.minecraft.server.v1_12_R1;

public interface IBlockAccess {
    IBlockData getType(BlockPosition position);
}
