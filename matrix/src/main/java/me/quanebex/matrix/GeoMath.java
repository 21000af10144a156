/*
 * Static numeric helpers for anticheat-style checks: flooring, averages and medians of lists,
 * horizontal and Manhattan distances, and queue sums. Horizontal measures ignore Y.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class GeoMath {
    public static int floor(double i) {
        int ii = (int) i;
        // The cast truncates toward zero, so negatives step down one: -1.5 casts to -1, and -1.5 <
        // -1 gives -2. A value of 2.7 gives 2, and -2.0 stays -2.
        return i < ii ? (ii - 1) : ii;
    }

    public static double average(List<Double> list) {
        if (list.size() == 0) return 0;

        double d = 0.0D;

        for (double f : list)
            d += f;

        d /= list.size();

        return d;
    }

    public static double median(List<Double> values) {
        // Sorts a copy so the caller's list keeps its order.
        List<Double> sorted = new ArrayList<>(values);
        sorted.sort((a, b) -> a < b ? -1 : (a > b) ? 1 : 0);

        int size = sorted.size();
        // Even sizes return the upper middle: [1,2,3,4] gives index 2, which is 3. An empty list
        // throws IndexOutOfBoundsException.
        return sorted.get(size / 2);
    }

    public static long averageLong(List<Long> list) {
        if (list.size() == 0) return 0;

        long d = 0L;

        for (long f : list)
            d += f;

        // Integer division truncates: [1,2] sums to 3 and averages to 1.
        d /= list.size();

        return d;
    }

    public static float averageFloat(List<Float> list) {
        if (list.size() == 0) return 0F;

        float d = 0;

        for (float f : list)
            d += f;

        d /= list.size();

        return d;
    }

    public static int averageInt(List<Integer> list) {
        if (list.size() == 0) return 0;

        int d = 0;

        for (int f : list)
            d += f;

        d /= list.size();

        return d;
    }

    public static double horizontalLength(Vector vector)
    {
        // Cloning keeps the caller's vector Y unchanged.
        return vector.clone().setY(0).length();
    }

    public static double horizontalDistance(Vector from, Vector to) {
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    public static double manhattanDistance(Vector from, Vector to) {
        return Math.abs(from.getX() - to.getX()) +
                Math.abs(from.getY() - to.getY()) +
                Math.abs(from.getZ() - to.getZ());
    }

    public static double horizontalDistanceToLocation(Location from, Location to) {
        double dx = from.getX() - to.getX();
        double dz = from.getZ() - to.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    public static double manhattanDistance2D(Location from, Location to) {
        return Math.abs(from.getX() - to.getX()) +
                Math.abs(from.getZ() - to.getZ());
    }

    /**
     * Reads without removing; an empty queue gives 0.
     */
    public static int sumQueue(Queue<Integer> in) {
        int x = 0;
        for (int i : in) x += i;
        return x;
    }
}
