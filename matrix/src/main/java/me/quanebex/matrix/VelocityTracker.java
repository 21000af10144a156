package me.quanebex.matrix;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.util.Vector;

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

    /** A velocity not yet taken by a move and under 1.5 s old is pending. */
    public synchronized boolean hasVelocity() {
        return getFirst() != null;
    }

    /** The oldest pending velocity, null when none is. */
    public synchronized Velocity getFirst() {
        for (Velocity velocity : velocities) {
            if (velocity.isPending()) {
                return velocity;
            }
        }
        return null;
    }

    /** The newest velocity, null before any. */
    public synchronized Velocity getLatest() {
        return velocities.peekLast();
    }

    public synchronized List<Velocity> getHistory() {
        return new ArrayList<>(velocities);
    }

    /** The first pending velocity whose upward speed is within 0.001 of the given one, or null. */
    public synchronized Velocity findMatching(double y) {
        for (Velocity velocity : velocities) {
            if (velocity.isPending() && Math.abs(velocity.y - y) <= 0.001) {
                return velocity;
            }
        }
        return null;
    }

    /** As findMatching, and the velocity found counts as taken. */
    public synchronized Velocity consumeMatching(double y) {
        Velocity velocity = findMatching(y);
        if (velocity != null) {
            velocity.setConsumed(true);
        }
        return velocity;
    }

    /** The largest horizontal speed among the velocities of the last 1.5 s, 0 when there are none. */
    public synchronized double getMagnitude() {
        return velocities.stream().filter(Velocity::isRecent).mapToDouble(velocity -> Math.hypot(velocity.x, velocity.z)).max().orElse(0);
    }

    /** The velocities of the last 1.5 s, for a debug line. */
    public synchronized String getSummary() {
        return velocities.stream().filter(Velocity::isRecent).map(velocity -> VectorFormat.format(velocity.getVector())).collect(Collectors.joining(" | "));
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
        private boolean consumed;

        Velocity(double x, double y, double z, boolean explosion) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.explosion = explosion;
        }

        public Vector getVector() {
            return new Vector(x, y, z);
        }

        /** The upward speed. */
        public double getValue() {
            return y;
        }

        public void setConsumed(boolean consumed) {
            this.consumed = consumed;
        }

        boolean isRecent() {
            return TimeUtil.now() - time <= 1500;
        }

        boolean isPending() {
            return !consumed && isRecent();
        }
    }
}
