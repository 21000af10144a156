package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * The position a player's client last reported in a move packet, and whether it said it stood on the ground.
 */
public class ClientPositionTracker {
    private Vector position;
    private boolean onGround;

    /** The client last reported this very position. */
    public synchronized boolean matches(Location location) {
        return position != null && position.equals(location.toVector());
    }

    /** Forgets the last reported position (a world change). */
    public synchronized void reset() {
        this.position = null;
        this.onGround = false;
    }

    public synchronized void update(Vector position, boolean onGround) {
        this.position = position;
        this.onGround = onGround;
    }
}
