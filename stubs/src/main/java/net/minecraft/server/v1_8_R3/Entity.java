// Stand-in for Minecraft 1.8.8's server (net.minecraft.server.v1_8_R3.Entity): declared for the anti-cheat's 1.8.8
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_8_R3;

import org.bukkit.Location;

public class Entity {
    public boolean onGround;
    public World world;

    public void c(int dimension) {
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

    public void makeSound(String sound, float volume, float pitch) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public void move(double dx, double dy, double dz) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public void teleportTo(Location location, boolean portal) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
