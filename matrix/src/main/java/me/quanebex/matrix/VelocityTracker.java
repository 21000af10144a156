package me.quanebex.matrix;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The velocities the server gave a player (velocity and explosion packets) and the movements it allows outright
 * (leaving a vehicle, being pulled by a rod...), newest last; the oldest fall off past 20.
 */
public class VelocityTracker {
    private final Deque<Velocity> velocities = new ArrayDeque<>();

    public synchronized void addVelocity(double x, double y, double z) {
        add(new Velocity(x, y, z, false));
    }

    public synchronized void addExplosion(double x, double y, double z) {
        add(new Velocity(x, y, z, true));
    }

    /** A movement of up to these speeds is allowed, as if the server had given it. */
    public synchronized void allow(double x, double y, double z) {
        add(new Velocity(x, y, z, false));
    }

    /** The upward speed of the last velocity, 0 before any. */
    public synchronized double getVerticalVelocity() {
        return velocities.isEmpty() ? 0 : velocities.getLast().y;
    }

    /** The horizontal speed of the last velocity, 0 before any. */
    public synchronized double getHorizontalVelocity() {
        return velocities.isEmpty() ? 0 : Math.hypot(velocities.getLast().x, velocities.getLast().z);
    }

    /** When the last velocity came, 0 before any. */
    public synchronized long getLastVelocityTime() {
        return velocities.isEmpty() ? 0 : velocities.getLast().time;
    }

    private void add(Velocity velocity) {
        velocities.addLast(velocity);
        if (velocities.size() > 20) {
            velocities.removeFirst();
        }
    }

    /** A velocity given to the player, and when. */
    public static class Velocity {
        private final double x;
        private final double y;
        private final double z;
        private final boolean explosion;
        private final long time = TimeUtil.now();

        Velocity(double x, double y, double z, boolean explosion) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.explosion = explosion;
        }
    }
}
