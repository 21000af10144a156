/*
 * Keeps a history of timestamped 3D points and answers questions about the recent ones. addPoint
 * stamps each point with Clock.now() and, at most once every 1500 ms, prunes points older than
 * that. Queries either match points by y within 0.001 or aggregate horizontal distance and the
 * largest absolute y. The aggregate queries return 0 when nothing was added in the last 1500 ms.
 */
package me.quanebex.matrix;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class PointHistory {
    /**
     * The copy-on-write list lets queries iterate while addPoint or removeExpired changes it,
     * because each iteration works on a snapshot.
     */
    private List<Data> points = new CopyOnWriteArrayList<>();
    private long lastCleanup = 0;
    private long lastAdd;

    public List<Data> getPoints() {
        return points;
    }

    private static final Set<Data> emptySet;

    /**
     * Returns recent points (under 1500 ms old) whose y is within 0.001 of the argument. An empty
     * history returns the shared static set instead of a new one.
     */
    public Set<Data> getPointsAt(double y) {
        if (this.points.size() == 0)
            return emptySet;

        Set<Data> result = new HashSet<>();

        for (Data point : points) {
            if (Clock.now() - Data.timestampOf(point) < 1500) {
                if (Math.abs(y - Data.yOf(point)) <= 1.0E-3)
                    result.add(point);
            }
        }

        return result;
    }

    public void addPoint(double x, double y, double z) {
        this.points.add(new Data(x, y, z, Clock.now()));

        // 30 * 50 is 1500 ms. Because lastCleanup starts at 0, the first add always prunes.
        if (System.currentTimeMillis() - lastCleanup > 30 * 50) {
            // Cleanup
            this.removeExpired();
            lastCleanup = System.currentTimeMillis();
        }
        lastAdd = System.currentTimeMillis();
    }

    /**
     * Adds up sqrt(x*x + z*z) over points at most 1500 ms old. For example, points (3, _, 4) and
     * (0, _, 1) give 5 + 1 = 6.
     */
    public double sumRecentMagnitudes() {
        if (System.currentTimeMillis() - lastAdd > 1500)
            return 0.0;

        return this.points
            .stream()
            .filter(Objects::nonNull)
            .filter(p -> Clock.now() - Data.timestampOf(p) <= 1500)
            .mapToDouble(Data::horizontalDistance)
            .sum();
    }

    public double maxRecentAbsY() {
        if (System.currentTimeMillis() - lastAdd > 1500)
            return 0.0;

        // An empty filtered stream yields an empty max, which becomes 0.
        OptionalDouble maxAbs = this.points
            .stream()
            .filter(Objects::nonNull)
            .filter(p -> System.currentTimeMillis() - Data.timestampOf(p) <= 1500)
            .mapToDouble(Data::getY)
            .map(Math::abs)
            .max();
        return maxAbs.orElse(0.0);
    }

    public long getLastCleanup() {
        return lastCleanup;
    }

    public void removeExpired() {
        // Matches are collected first, so the list changes in a single removeAll call.
        List<Data> toRemove = this.points
            .stream()
            .filter(Objects::nonNull)
            .filter(p -> System.currentTimeMillis() - Data.timestampOf(p) > 1500)
            .collect(Collectors.toList());
        this.points.removeAll(toRemove);
    }

    public long getLastAdd() {
        return lastAdd;
    }

    /**
     * Returns the first recent point, in insertion order, whose y is within 0.001 of the argument,
     * or null if there is none.
     */
    public Data findPoint(double y) {
        for (Data d : this.points) {
            if (System.currentTimeMillis() - Data.timestampOf(d) < 1500)
                if (Math.abs(y - Data.yOf(d)) <= 1.0E-3) return d;
        }
        return null;
    }

    static {
        emptySet = new HashSet<>();
    }

    @lombok.Getter
    @lombok.EqualsAndHashCode
    public static class Data {
        private double x, y, z;
        private long timestamp;

        public Data(double x, double y, double z, long timestamp) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.timestamp = timestamp;
        }

        public static long timestampOf(Data data) {
            return data.timestamp;
        }

        public static double yOf(Data data) {
            return data.y;
        }

        /**
         * 水平距离
         */
        public double horizontalDistance() {
            return Math.sqrt(x * x + z * z);
        }
    }
}
