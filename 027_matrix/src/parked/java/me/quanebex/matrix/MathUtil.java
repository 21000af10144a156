/*
 * Stateless numeric helpers: averages for lists of each boxed type, a median, horizontal and
 * Manhattan distances for locations and vectors, a floor, and a queue sum.
 */
package me.quanebex.matrix;

import static java.lang.Math.abs;
import static java.lang.Math.sqrt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class MathUtil {
    public static double averageOfDoubles(List<Double> numbers) {
        // An empty list returns zero instead of dividing by zero, and a null element fails on
        // unboxing.
        if (numbers.size() == 0) return 0.0;
        double sum = 0.0;
        for (double num : numbers) {
            sum += num;
        }
        return sum / numbers.size();
    }

    public static int averageOfInts(List<Integer> numbers) {
        if (numbers.size() == 0) return 0;
        int sum = 0;
        for (int num : numbers) {
            sum += num;
        }
        // Integer division truncates, so [1, 2] averages to 1, and the int sum wraps on overflow.
        return sum / numbers.size();
    }

    public static long averageOfLongs(List<Long> numbers) {
        if (numbers.size() == 0) return 0L;
        long sum = 0L;
        for (long num : numbers) {
            sum += num;
        }
        return sum / numbers.size();
    }

    public static float averageOfFloats(List<Float> numbers) {
        if (numbers.size() == 0) return 0.0F;
        float sum = 0.0F;
        for (float num : numbers) {
            sum += num;
        }
        return sum / numbers.size();
    }

    public static double median(List<Double> numbers) {
        // Sorting a copy leaves the caller's list in its original order.
        numbers = new ArrayList(numbers);
        numbers.sort(new Comparator() {
            // orders ascending; equal values compare as equal
            public int compareDoubles(Double lhs, Double rhs) {
                return Double.compare(lhs, rhs);
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareDoubles((Double) lhs, (Double) rhs);
            }
        });
        // Takes index size/2 after sorting, so [3, 1, 2] becomes [1, 2, 3] and gives 2. An even
        // count such as [1, 2, 3, 4] gives the upper middle value, 3, without averaging, and an
        // empty list throws IndexOutOfBoundsException.
        return (double) numbers.get(numbers.size() / 2);
    }

    /**
     * Ignores Y, so (0, y, 0) to (3, y', 4) gives 5 for any heights.
     */
    public static double distanceXZ(Location lhs, Location rhs) {
        double dx = lhs.getX() - rhs.getX();
        double dz = lhs.getZ() - rhs.getZ();
        return sqrt(dx * dx + dz * dz);
    }

    public static double manhattanDistanceXZ(Location lhs, Location rhs) {
        return abs(lhs.getX() - rhs.getX()) + abs(lhs.getZ() - rhs.getZ());
    }

    public static double manhattanDistance(Vector a, Vector b) {
        return abs(a.getX() - b.getX()) + abs(a.getY() - b.getY()) + abs(a.getZ() - b.getZ());
    }

    public static double horizontalDistance(Vector a, Vector b) {
        double dx = b.getX() - a.getX();
        double dz = b.getZ() - a.getZ();
        return sqrt(dx * dx + dz * dz);
    }

    /**
     * Cloning before zeroing Y keeps the caller's vector unchanged.
     */
    public static double horizontalLength(Vector vec) {
        return vec.clone().setY(0).length();
    }

    /**
     * A cast truncates toward zero, so negative values step down one: -1.5 casts to -1, which is
     * above -1.5, so the result is -2, while 2.7 gives 2.
     */
    public static int floor(double number) {
        int truncated = (int) number;
        return number < (double) truncated ? truncated - 1 : truncated;
    }

    public static int sumOfQueue(Queue<Integer> numbers) {
        int sum = 0;
        for (int num : numbers) {
            sum += num;
        }
        return sum;
    }
}
