package me.quanebex.matrix;

import org.bukkit.util.Vector;

/**
 * A half-line: the points origin + t * direction for t from 0 on.
 */
public class Ray {
    private final Vector origin;
    private final Vector direction;

    public Ray(Vector origin, Vector direction) {
        this.origin = origin;
        this.direction = direction;
    }

    public Vector getOrigin() {
        return origin;
    }

    public Vector getDirection() {
        return direction;
    }

    /** The point at distance t along the direction (in units of the direction's length). */
    public Vector pointAt(double t) {
        return origin.clone().add(direction.clone().multiply(t));
    }
}
