// Stand-in for Minecraft 1.17's server (net.minecraft.world.level.block.state.IBlockData): declared for the anti-
// cheat's 1.17 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.level.IBlockAccess;
import net.minecraft.world.phys.shapes.VoxelShape;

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
