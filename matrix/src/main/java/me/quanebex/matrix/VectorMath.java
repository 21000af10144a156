/*
 * Static helpers that measure distances between Bukkit locations or vectors and reduce number
 * lists to an average, sum or median. The methods share no state and may be called in any order;
 * the horizontal measures ignore the Y axis.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class VectorMath {

    public static double horizontalDistance(Location l1, Location l2) {

        double x = l1.getX() - l2.getX();
        double z = l1.getZ() - l2.getZ();
        return Math.sqrt(x * x + z * z);
    }

    public static double manhattanDistance(Location l1, Location l2) {

        return Math.abs(l1.getX() - l2.getX()) + Math.abs(l1.getZ() - l2.getZ());
    }

    public static double average(List<Double> v) {

        double out = 0;

        // An empty list returns 0 rather than dividing by zero, which for doubles would yield NaN.
        if (v.size() == 0) {
            return 0;
        }

        for (double c : v) {
            out += c;
        }

        return out / v.size();
    }

    public static double horizontalLength(Vector vec) {

        // Cloning first keeps the caller's vector unchanged, since setY modifies the vector it is
        // called on.
        return vec.clone().setY(0).length();
    }
    public static int sum(Queue<Integer> v) {

        int out = 0;

        for (int c : v) {
            out += c;
        }

        return out;
    }

    public static int averageInt(List<Integer> v) {

        int out = 0;

        if (v.size() == 0) {
            return 0;
        }

        for (Integer c : v) {
            out += c;
        }

        // Integer division truncates the mean, so [1, 2] gives 1 rather than 1.5.
        return out / v.size();
    }



    public static double horizontalDistance(Vector v1, Vector v2) {

        double x = v2.getX() - v1.getX();
        double z = v2.getZ() - v1.getZ();
        return (double) Math.sqrt(x*x + z*z);
    }

    public static double manhattanDistance3D(Vector l1, Vector l2) {
        return Math.abs(l1.getX() - l2.getX()) + Math.abs(l1.getY() - l2.getY()) + Math.abs(l1.getZ() - l2.getZ());
    }

    public static float averageFloat(List<Float> v) {

        float out = 0;

        if (v.size() == 0) {
            return 0;
        }

        for (float c : v) {
            out += c;
        }

        return out / v.size();
    }

    public static int floorInt(double value) {
        int truncated = (int) value;
        // The cast truncates toward zero, so negative fractions need one subtracted: -1.5 casts to
        // -1, which is above -1.5, so the result is -2.
        return value < (double) truncated ? truncated - 1 : truncated;
    }

    public static double median(List<Double> v) {
        // Sorting a copy leaves the caller's list in its original order.
        List<Double> s = new ArrayList<>(v);
        s.sort(new Comparator<Double>() {
            @Override
            public int compare(Double o1, Double o2) {
                // equal values compare as equal
                return Double.compare(o1, o2);
            }
        });

        // Index size/2 takes the upper middle value for even sizes, so [1, 2, 3, 4] gives 3 with
        // no averaging.
        return s.get(v.size() / 2);
    }

    public static long averageLong(List<Long> v) {

        long out = 0;

        if (v.size() == 0) {
            return 0;
        }

        for (long c : v) {
            out += c;
        }

        // Long division truncates, so [3, 4] gives 3.
        return out / v.size();
    }
}
