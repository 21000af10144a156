// Stand-in for Minecraft 1.17's server (net.minecraft.world.entity.Entity): declared for the anti-cheat's 1.17
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AxisAlignedBB;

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
