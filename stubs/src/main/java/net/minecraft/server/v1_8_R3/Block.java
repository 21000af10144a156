// Stand-in for Minecraft 1.8.8's server (net.minecraft.server.v1_8_R3.Block): declared for the anti-cheat's 1.8.8
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_8_R3;

import java.util.List;

public class Block {
    public float frictionFactor;

    public AxisAlignedBB a(World world, BlockPosition position, IBlockData data) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public void a(World world, BlockPosition position, IBlockData data, AxisAlignedBB box, List<AxisAlignedBB> boxes, Entity entity) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public AxisAlignedBB b(World world, BlockPosition position) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public float getDamage(EntityHuman player, World world, BlockPosition position) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
