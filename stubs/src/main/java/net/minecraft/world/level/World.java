// Stand-in for Minecraft 1.17's server (net.minecraft.world.level.World): declared for the anti-cheat's 1.17 adapter;
// only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.state.IBlockData;

public class World implements IBlockAccess {
    public IBlockData getType(BlockPosition position) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
