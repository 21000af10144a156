// Stand-in for Minecraft 1.15's server (net.minecraft.server.v1_15_R1.EntityLiving): declared for the anti-cheat's
// 1.15 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_15_R1;

public class EntityLiving extends Entity {
    public void clearActiveItem() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
