// Stand-in for Minecraft 1.16.5's server (net.minecraft.server.v1_16_R3.World): declared for the anti-cheat's 1.16.5
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_16_R3;

public class World implements IBlockAccess {
    public IBlockData getType(BlockPosition position) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
