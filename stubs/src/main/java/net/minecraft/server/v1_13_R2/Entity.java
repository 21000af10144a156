// Stand-in for Minecraft 1.13.2's server (net.minecraft.server.v1_13_R2.Entity): declared for the anti-cheat's 1.13.2
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_13_R2;

import org.bukkit.Location;

public class Entity {
    public boolean onGround;
    public World world;

    public void a(SoundEffect sound, float volume, float pitch) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public Entity a(DimensionManager dimension) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public boolean bm() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public void checkBlockCollisions() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public AxisAlignedBB getBoundingBox() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public boolean isInvulnerable(DamageSource source) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public void move(EnumMoveType type, double dx, double dy, double dz) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public Entity teleportTo(Location location, boolean portal) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
