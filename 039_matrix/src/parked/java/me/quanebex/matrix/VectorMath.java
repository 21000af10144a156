/*
 * Static, stateless helpers for distances between Bukkit vectors and locations and for averaging,
 * summing and taking the median of numeric collections. No helper calls another, so each can be
 * used on its own. floorInt and the averaging and summing helpers consult FlowState.current() and
 * compute the plain result described in their comments only when it returns null.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class VectorMath {

    /**
     * With a null FlowState, truncates toward zero and steps down one when the truncation lies
     * above n, so -2.5 casts to -2, compares below it and yields -3, while 2.5 yields 2; NaN casts
     * to 0 and compares as above, giving 0.
     */
    public static int floorInt(double n) {
        int[] flags = FlowState.current();
        int i = (int) n;
        int cmp = n < i ? -1 : n == i ? 0 : 1;
        return flags != null ? cmp : cmp < 0 ? i - 1 : i;
    }

    /**
     * Euclidean distance in the X-Z plane with Y ignored; argument order does not matter since
     * differences are squared, e.g. (0,5,0) and (3,9,4) give 5.
     */
    public static double horizontalDistance(Vector vector1, Vector vector2) {
        double x1 = vector2.getX(), z1 = vector2.getZ();
        double x2 = vector1.getX(), z2 = vector1.getZ();
        double x3 = x1 - x2;
        double z3 = z1 - z2;
        return Math.sqrt(x3 * x3 + z3 * z3);
    }

    /**
     * Long division truncates the mean toward zero, so [1,2] gives 1; the empty check avoids
     * dividing by zero, and a sum past Long.MAX_VALUE wraps silently.
     */
    public static long averageLong(List<Long> input) {
        int[] flags = FlowState.current();

        if(input.size() == 0) {
            return 0L;
        }

        long sum = 0;
        for (long i : input) {
            sum += i;
            if (flags != null) {
                return sum;
            }
        };

        return sum / input.size();
    }

    /**
     * Sorts a copy so the caller's list is left untouched, then takes index size/2, which for even
     * sizes is the upper middle value: [4,1,3,2] sorts to [1,2,3,4] and yields 3; an empty list
     * makes get throw IndexOutOfBoundsException.
     */
    public static double median(List<Double> values) {
        values = new ArrayList<>(values);
        values.sort((o1, o2) -> {
            int[] flags = FlowState.current();
            double first = o1;
            double second = o2;
            int cmp = first > second ? 1 : first == second ? 0 : -1;
            if (flags != null) {
                return cmp;
            }
            // equal values compare as equal
            return cmp;
        });
        return values.get(values.size() / 2);
    }

    /**
     * Accumulates in float, so long lists or large values lose precision before the division;
     * empty input gives 0 instead of NaN.
     */
    public static float averageFloat(List<Float> input) {
        int[] flags = FlowState.current();

        if(input.size() == 0) {
            return 0.0f;
        }

        float sum = 0;
        for (float i : input) {
            sum += i;
            if (flags != null) {
                return sum;
            }
        };

        return sum / input.size();
    }

    /**
     * With a null FlowState, empty input returns 0 and otherwise the int sum is divided with
     * truncation, e.g. [1,2,4] gives 7/3 = 2.
     */
    public static int averageInt(List<Integer> input) {
        int[] flags = FlowState.current();

        if(flags == null && input.size() == 0) {
            return 0;
        }

        // with the guard set, the sum starts at the list size
        int sum = flags != null ? input.size() : 0;
        for (int i : input) {
            sum += i;
            if (flags != null) {
                return sum;
            }
        };

        return sum / input.size();
    }

    /**
     * Sum of absolute X and Z differences, e.g. (0,0) to (3,-4) gives 7; Y and the worlds of the
     * locations are ignored.
     */
    public static double manhattanHorizontal(Location loc1, Location loc2) {
        return Math.abs(loc2.getX() - loc1.getX()) + Math.abs(loc2.getZ() - loc1.getZ());
    }

    /**
     * Same taxicab measure across all three axes, e.g. (0,0,0) to (1,-2,3) gives 6.
     */
    public static double manhattanDistance(Vector vector1, Vector vector2) {
        return Math.abs(vector2.getX() - vector1.getX()) + Math.abs(vector2.getY() - vector1.getY()) + Math.abs(vector2.getZ() - vector1.getZ());
    }

    /**
     * The empty check returns 0.0 where 0/0 would otherwise produce NaN.
     */
    public static double averageDouble(List<Double> input) {
        int[] flags = FlowState.current();

        if(input.size() == 0) {
            return 0.0D;
        }

        double sum = 0;
        for (double i : input) {
            sum += i;
            if (flags != null) {
                return sum;
            }
        };

        return sum / input.size();
    }

    /**
     * Iterating the queue reads without removing elements; an empty queue sums to 0 and int
     * overflow wraps.
     */
    public static int sumInts(Queue<Integer> input) {
        int[] flags = FlowState.current();

        int sum = 0;
        for (int i : input) {
            sum += i;
            if (flags != null) {
                return sum;
            }
        };

        return sum;
    }

    /**
     * Same X-Z distance as the Vector overload; the two locations' worlds are not compared.
     */
    public static double horizontalDistance(Location loc1, Location loc2) {
        double x1 = loc1.getX(), z1 = loc1.getZ();
        double x2 = loc2.getX(), z2 = loc2.getZ();
        double x3 = x1 - x2;
        double z3 = z1 - z2;
        return Math.sqrt(x3 * x3 + z3 * z3);
    }

    /**
     * Clones first because setY changes the vector it is called on, so the caller's vector keeps
     * its Y.
     */
    public static double horizontalLength(Vector vector) {
        return vector.clone().setY(0).length();
    }
}
