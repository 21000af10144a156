// Stand-in for Minecraft 1.17's server (net.minecraft.world.entity.EntityLiving): declared for the anti-cheat's 1.17
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.world.entity;

public class EntityLiving extends Entity {
    public void clearActiveItem() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
