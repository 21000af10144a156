// Stand-in for Minecraft 1.16.5's server (net.minecraft.server.v1_16_R3.Entity): declared for the anti-cheat's 1.16.5
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_16_R3;

public class Entity {
    public AxisAlignedBB getBoundingBox() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public boolean isOnGround() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public void setOnGround(boolean onGround) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
