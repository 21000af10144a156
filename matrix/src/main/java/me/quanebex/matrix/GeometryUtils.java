/*
 * Static helpers for averages, sums, a median, and distances over boxed number lists and Bukkit
 * Location and Vector coordinates. Each method works only on its arguments. Of the distance
 * helpers, only manhattanDistance3D uses the Y axis.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class GeometryUtils
{
    public static double averageDouble(final List<Double> values) {
        double sum = 0.0;
        // An empty list returns 0 up front, which also avoids the NaN that 0.0 / 0 would give.
        if (values.size() == 0) {
            return 0.0;
        }
        final Iterator<Double> iterator = values.iterator();
        while (iterator.hasNext()) {
            final double v = iterator.next();
            sum += v;
        }
        return sum / values.size();
    }
    
    public static int floorToInt(final double d) {
        // The cast truncates toward zero, so negative values need a step down. -1.5 casts to -1,
        // which is greater than -1.5, so the result is -2, while 2.7 stays 2.
        final int floor = (int)d;
        return (d < floor) ? (floor - 1) : floor;
    }
    
    public static double manhattanDistance2D(final Location a, final Location b) {
        return Math.abs(a.getX() - b.getX()) + Math.abs(a.getZ() - b.getZ());
    }
    
    public static int sumIntegers(final Queue<Integer> values) {
        int sum = 0;
        // An empty queue sums to 0. The queue is iterated, not polled, so its elements stay in
        // place.
        final Iterator<Integer> iterator = values.iterator();
        while (iterator.hasNext()) {
            final int v = iterator.next();
            sum += v;
        }
        return sum;
    }
    
    public static double manhattanDistance3D(final Vector a, final Vector b) {
        double distance = Math.abs(a.getX() - b.getX());
        distance += Math.abs(a.getY() - b.getY());
        distance += Math.abs(a.getZ() - b.getZ());
        return distance;
    }
    
    public static float averageFloat(final List<Float> values) {
        float sum = 0.0f;
        if (values.size() == 0) {
            return 0.0f;
        }
        final Iterator<Float> iterator = values.iterator();
        while (iterator.hasNext()) {
            final float v = iterator.next();
            sum += v;
        }
        return sum / values.size();
    }
    
    public static double median(final List<Double> values) {
        // Sorting a copy leaves the caller's list in its original order.
        final List<Double> copy = new ArrayList<Double>(values);
        copy.sort(new Comparator<Double>() {
            @Override
            public int compare(final Double a, final Double b) {
                // equal values compare as equal
                return Double.compare(a, b);
            }
        });
        // For an even count this picks the upper middle: [1, 2, 3, 4] gives index 2, which is
        // value 3. An empty list makes get(0) throw IndexOutOfBoundsException.
        return copy.get(copy.size() / 2);
    }
    
    public static long averageLong(final List<Long> values) {
        long sum = 0L;
        if (values.size() == 0) {
            return 0L;
        }
        final Iterator<Long> iterator = values.iterator();
        while (iterator.hasNext()) {
            final long v = iterator.next();
            sum += v;
        }
        // Long division truncates toward zero, so [1, 2] averages to 1.
        return sum / values.size();
    }
    
    public static double euclideanDistance(final Location a, final Location b) {
        final double dx = a.getX() - b.getX();
        final double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }
    
    public static double horizontalLength(final Vector vec) {
        // Working on a clone leaves the Y of the caller's vector unchanged.
        final Vector clone = vec.clone();
        clone.setY(0);
        return clone.length();
    }
    
    public static double distance(final Vector a, final Vector b) {
        final double dx = b.getX() - a.getX();
        final double dz = b.getZ() - a.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }
    
    public static int averageInt(final List<Integer> values) {
        int sum = 0;
        if (values.size() == 0) {
            return 0;
        }
        final Iterator<Integer> iterator = values.iterator();
        while (iterator.hasNext()) {
            final int v = iterator.next();
            sum += v;
        }
        // Integer division truncates toward zero: [1, 2] gives 1 and [-1, -2] gives -1.
        return sum / values.size();
    }
}
