/*
 * Static helpers for statistics over boxed number lists and for distances between Bukkit Vectors
 * and Locations. Means return 0 on empty input rather than dividing by zero. The distances differ
 * by overload: Vector versions include Y in the Manhattan sum, Location versions use only X and Z.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class MathUtils {
    public static double median(List<Double> values) {
        // Sorting a copy leaves the caller's list in its original order.
        List<Double> sorted = new ArrayList(values);
        sorted.sort(new Comparator<Double>() {
            public int compare(Double first, Double second) {
                // Equal values compare as 0
                return Double.compare(first, second);
            }
        });
        // Even sizes give the upper middle, e.g. [1, 2, 3, 4] has size 4 and returns index 2,
        // value 3; an empty list throws IndexOutOfBoundsException.
        return sorted.get(sorted.size() / 2);
    }

    public static float meanFloat(List<Float> values) {
        if (values.size() == 0) {
            return 0.0F;
        } else {
            float sum = 0.0F;

            float value;
            for(Iterator iterator = values.iterator(); iterator.hasNext(); sum += value) {
                value = (Float)iterator.next();
            }

            return sum / (float)values.size();
        }
    }

    public static int meanInt(List<Integer> values) {
        if (values.size() == 0) {
            return 0;
        } else {
            int sum = 0;

            int value;
            for(Iterator iterator = values.iterator(); iterator.hasNext(); sum += value) {
                value = (Integer)iterator.next();
            }

            // Integer division truncates toward zero, so [1, 2] gives 1, and the int sum wraps if
            // it overflows.
            return sum / values.size();
        }
    }

    public static double horizontalDistance(Vector from, Vector to) {
        double deltaX = to.getX() - from.getX();
        double deltaZ = to.getZ() - from.getZ();
        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    public static double manhattanDistance(Vector first, Vector second) {
        // Includes Y, unlike the Location overload below, which sums only X and Z.
        return Math.abs(first.getX() - second.getX()) + Math.abs(first.getY() - second.getY()) + Math.abs(first.getZ() - second.getZ());
    }

    public static double meanDouble(List<Double> values) {
        if (values.size() == 0) {
            return 0.0D;
        } else {
            double sum = 0.0D;

            double value;
            for(Iterator iterator = values.iterator(); iterator.hasNext(); sum += value) {
                value = (Double)iterator.next();
            }

            return sum / (double)values.size();
        }
    }

    /**
     * An empty queue yields 0; iterating reads the elements without removing them.
     */
    public static int sumInts(Queue<Integer> values) {
        int sum = 0;

        int value;
        for(Iterator iterator = values.iterator(); iterator.hasNext(); sum += value) {
            value = (Integer)iterator.next();
        }

        return sum;
    }

    public static double manhattanDistance(Location first, Location second) {
        return Math.abs(first.getX() - second.getX()) + Math.abs(first.getZ() - second.getZ());
    }

    public static double horizontalDistance(Location first, Location second) {
        double deltaX = first.getX() - second.getX();
        double deltaZ = first.getZ() - second.getZ();
        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    public static double horizontalLength(Vector vector) {
        // Cloning keeps the caller's vector unchanged while Y is zeroed for the length.
        return vector.clone().setY(0).length();
    }

    public static long meanLong(List<Long> values) {
        if (values.size() == 0) {
            return 0L;
        } else {
            long sum = 0L;

            long value;
            for(Iterator iterator = values.iterator(); iterator.hasNext(); sum += value) {
                value = (Long)iterator.next();
            }

            return sum / (long)values.size();
        }
    }

    /**
     * The cast truncates toward zero, so negatives with a fraction step down: -1.5 casts to -1,
     * which is greater than -1.5, giving -2, while -2.0 stays -2.
     */
    public static int floor(double value) {
        int truncated = (int)value;
        return value < (double)truncated ? truncated - 1 : truncated;
    }
}
