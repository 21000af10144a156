/*
 * Static helpers for the movement code: distances between Bukkit Location and Vector values,
 * measured either in the horizontal XZ plane or as Manhattan sums, plus averages and a median over
 * lists of boxed numbers and a floor that rounds toward negative infinity. Every method is
 * stateless and works only on its arguments.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class GeometryUtils {

    /**
     * Straight-line distance using only X and Z, so a difference in height never adds to the
     * result; for example (0,0,0) to (3,10,4) gives 5.
     */
    public static double horizontalDistance(Location a,Location b){
        double xRemainder = a.getX() - b.getX();
        double zRemainder = a.getZ() - b.getZ();
        return Math.sqrt((xRemainder * xRemainder) + (zRemainder * zRemainder));
    }

    /**
     * Returns 0 for an empty list instead of dividing by zero.
     */
    public static double average(List<Double> list) {
        if (list.size() == 0) {
            return 0;
        }
        double total = 0;
        for (double item : list) {
            total += item;
        }
        return total / (double) list.size();
    }

    public static double horizontalDistanceVec(Vector a, Vector b) {
        double xRemainder = b.getX() - a.getX();
        double zRemainder = b.getZ() - a.getZ();

        return Math.sqrt((xRemainder * xRemainder) + (zRemainder * zRemainder));
    }

    public static double horizontalLength(Vector vector){
        return vector.clone().setY(0).length();
    }

    public static double manhattanDistance(Vector a, Vector b){
        return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ());
    }

    public static float averageFloat(List<Float> list) {
        if (list.size() == 0) {
            return 0;
        }
        float total = 0;
        for (float item : list) {
            total += item;
        }
        return total / (float) list.size();
    }
    /**
     * Integer division truncates the mean toward zero, so [1, 2] gives 1. averageInt below behaves
     * the same way, and its int total wraps if the sum passes the int range.
     */
    public static long averageLong(List<Long> list) {
        if (list.size() == 0) {
            return 0;
        }
        long total = 0;
        for (long item : list) {
            total += item;
        }
        return total / (long) list.size();
    }

    public static int averageInt(List<Integer> list) {
        if (list.size() == 0) {
            return 0;
        }
        int total = 0;
        for (int item : list) {
            total += item;
        }
        return total / (int) list.size();
    }
    public static int sumInts(Queue<Integer> queue) {
        int total = 0;
        for (int item : queue) {
            total += item;
        }
        return total;
    }

    /**
     * Sorts a copy in ascending order, leaving the caller's list as it was, then takes the element
     * at index size/2. An even-sized list therefore gives the upper of the two middle values: [1,
     * 2, 3, 4] gives 3. An empty list throws from get.
     */
    public static double median(List<Double> list){
        List<Double> standardList = new ArrayList<Double>(list);
        standardList.sort(new Comparator<Double>() {
            @Override
            public int compare(Double o1, Double o2) {
                if (o1 > o2) {
                    return 1;
                } else if (o1 < o2) {
                    return -1;
                }else return 0;
            }
        });
        return standardList.get(standardList.size() / 2);
    }

    /**
     * The cast truncates toward zero, so negative non-integers need one subtracted: -1.5 casts to
     * -1, which is greater than -1.5, so -2 is returned.
     */
    public static int floor(double num) {
        final int floor = (int)num;
        return (num < floor) ? (floor - 1) : floor;
    }

    public static double manhattanLength(Vector delta) {
        double manhattanLength = 0.0;

        manhattanLength += Math.abs(delta.getX());
        manhattanLength += Math.abs(delta.getY());
        manhattanLength += Math.abs(delta.getZ());

        return manhattanLength;
    }

    public static double manhattan2D(Location loc1, Location loc2){
        return Math.abs(loc1.getX() - loc2.getX()) + Math.abs(loc1.getZ() - loc2.getZ());
    }
}
