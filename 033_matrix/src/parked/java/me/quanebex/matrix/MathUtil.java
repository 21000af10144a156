/*
 * Static numeric helpers that keep no state: sums and averages over lists of boxed numbers, a
 * median, an integer floor, and horizontal and Manhattan distances between Bukkit locations and
 * vectors.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class MathUtil {
    public static int sum(Queue<Integer> queue) {
        int sum = 0;
        Iterator iterator = queue.iterator();

        while(iterator.hasNext()) {
            // A null element fails here on unboxing with a NullPointerException.
            int value = (Integer)iterator.next();
            sum += value;
        }

        return sum;
    }

    public static int floor(double n) {
        int i = (int) n;
        // The cast truncates toward zero, so negatives step down one more: -2.5 casts to -2, which
        // is above -2.5, giving -3, while -2.0 stays -2.
        return n < (double)i ? (i - 1) : i;
    }

    public static double averageDouble(List<Double> list) {
        // An empty list yields zero instead of dividing by zero.
        if (list.size() == 0) {
            return 0.0D;
        } else {
            double count = 0.0D;

            for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                double value = (double) iterator.next();
                count += value;
            }
            return count / list.size();
        }
    }

    public static long averageLong(List<Long> list) {
        if (list.size() == 0) {
            return 0L;
        } else {
            long count = 0L;
            for (Iterator<Long> iterator = list.iterator(); iterator.hasNext(); ) {
                long value = (long)iterator.next();
                count += value;
            }
            // Integer division truncates, so the list [1, 2] averages to 1.
            return count / list.size();
        }
    }

    public static float averageFloat(List<Float> list) {
        if (list.size() == 0) {
            return 0.0F;
        } else {
            float count = 0.0F;

            for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                float value = (float) iterator.next();
                count += value;
            }
            return count / list.size();
        }
    }

    public static double median(List<Double> list) {
        // Sorting a copy leaves the caller's list in its original order.
        List<Double> sorted = new ArrayList(list);
        sorted.sort(new Comparator<Double>() {
            public int compare(Double o1, Double o2) {
                return o1 > o2 ? 1 : (o1.doubleValue() == o2.doubleValue() ? 0 : -1);
            }
        });
        // For an even size this picks the upper middle: four elements give index 2, the third
        // smallest, and an empty list throws IndexOutOfBoundsException.
        return (double) sorted.get(sorted.size() / 2);
    }

    public static int average(List<Integer> lst) {
        if (lst.size() == 0) {
            return 0;
        } else {
            int count = 0;
            for (Iterator iterator = lst.iterator(); iterator.hasNext(); ) {
                int value = (int) iterator.next();
                // The running int total can overflow on large values before the division.
                count += value;
            }
            return count / lst.size();
        }
    }

    public static double manhattanHorizontal(Location from, Location to) {
        // Sums the absolute x and z differences and ignores y: from (0, 5, 0) to (3, 9, -4) gives
        // 7.
        return Math.abs(from.getX() - to.getX()) + Math.abs(from.getZ() - to.getZ());
    }

    public static double horizontalLength(Vector vector) {
        // Cloning keeps the caller's vector from losing its y component.
        return vector.clone().setY(0).length();
    }

    public static double horizontalDistance(Vector from, Vector to) {
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        // Euclidean distance over x and z only, and the argument order does not matter because
        // each difference is squared.
        return Math.sqrt((dx * dx + dz * dz));
    }

    public static double horizontalDistance(Location from, Location to) {
        double dx = from.getX() - to.getX();
        double dz = from.getZ() - to.getZ();
        return Math.sqrt((dx * dx + dz * dz));
    }

    public static double manhattanDistance(Vector from, Vector to) {
        return Math.abs(from.getX() - to.getX()) + Math.abs(from.getY() - to.getY()) + Math.abs(from.getZ() - to.getZ());
    }
}
