// Stand-in for Minecraft 1.8.8's server (net.minecraft.server.v1_8_R3.BlockPosition): declared for the anti-cheat's
// 1.8.8 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_8_R3;

public class BlockPosition {
    public BlockPosition(int x, int y, int z) {
    }

    public int getX() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public int getY() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public int getZ() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
