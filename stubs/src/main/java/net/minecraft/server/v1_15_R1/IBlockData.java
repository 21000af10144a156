// Stand-in for Minecraft 1.15's server (net.minecraft.server.v1_15_R1.IBlockData): declared for the anti-cheat's 1.15
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_15_R1;

public class IBlockData {
    public Block getBlock() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public float getDamage(EntityHuman player, IBlockAccess world, BlockPosition position) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public VoxelShape getCollisionShape(IBlockAccess world, BlockPosition position) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public VoxelShape getShape(IBlockAccess world, BlockPosition position) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
