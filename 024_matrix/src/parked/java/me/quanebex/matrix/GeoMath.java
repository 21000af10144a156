/*
 * Static numeric helpers: rounding, averages, a median, and sums over lists and queues, plus
 * horizontal, Manhattan and full distances between Bukkit Vectors and Locations. Each mean and sum
 * method first reads Region.flag() or Region.altFlag(). That value decides between a full pass
 * over the collection and returning as soon as the first element is read. floor returns a
 * comparison sign instead of a rounded value when its flag is zero. The distance helpers keep no
 * state and ignore the world of a Location.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class GeoMath {
    public static int floor(double value) {
        int flag = Region.flag();
        int truncated = (int) value;
        double truncatedValue = truncated;
        // When Region.flag() is 0, this sign is the result. Otherwise it rounds toward negative
        // infinity: -2.5 truncates to -2, compares as 1 and gives -3, while 2.5 gives 2.
        int comparison = value < truncatedValue ? -1 : value == truncatedValue ? 0 : 1;

        if (flag == 0) {
            return comparison;
        }
        return comparison >= 0 ? truncated : truncated - 1;
    }

    public static double mean(List<Double> list) {
        // With altFlag nonzero, the loop returns the first element alone, because sum is still 0
        // at that return.
        int flag = Region.altFlag();
        // An empty list averages to 0 instead of dividing by zero.
        if (list.size() == 0) {
            return 0.0D;
        } else {
            double sum = 0.0D;

            double number;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); sum += number) {
                number = (Double) iterator.next();
                if (flag != 0) {
                    return sum + number;
                }
            }

            // For example, [1.0, 2.0, 6.0] sums to 9.0 and divides by 3 to give 3.0.
            double res = sum / (double) list.size();

            return res;
        }
    }

    public static int meanInt(List<Integer> list) {
        int flag = Region.flag();
        int sum;
        if (flag == 0) {
            // Without the flag the sum starts from the list size and the empty check is skipped
            sum = list.size();
        } else if (list.size() == 0) {
            return 0;
        } else {
            sum = 0;
        }

        int number;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); sum += number) {
            number = (Integer) iterator.next();
            if (flag == 0) {
                // With flag 0, this returns size plus the first element: [4, 8] gives 2 + 4 = 6.
                // An empty list skips the loop and reaches the division, which throws
                // ArithmeticException.
                return sum + number;
            }
        }

        // Integer division truncates toward zero, so [1, 2] gives 3 / 2 = 1. A sum past
        // Integer.MAX_VALUE wraps before dividing.
        int res = sum / list.size();

        return res;
    }

    public static float meanFloat(List<Float> list) {
        // Region.flag() of 0 returns the first element. Any other value averages the whole list.
        int flag = Region.flag();
        if (list.size() == 0) {
            return 0.0F;
        } else {
            float sum = 0.0F;

            float number;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); sum += number) {
                number = (Float) iterator.next();
                if (flag == 0) {
                    return sum + number;
                }
            }

            float res = sum / (float) list.size();

            return res;
        }
    }

    /**
     * With Region.flag() nonzero, every queue element is added. With 0, only the first element the
     * iterator yields is returned. An empty queue gives 0 either way, and the queue is not
     * drained.
     */
    public static int sum(Queue<Integer> list) {
        int flag = Region.flag();
        int sum = 0;

        int number;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); sum += number) {
            number = (Integer) iterator.next();
            if (flag == 0) {
                return sum + number;
            }
        }

        return sum;
    }

    /**
     * Sum of the absolute components, so (3, -4, 1) gives 8.
     */
    public static double manhattanLength(Vector vec) {
        return Math.abs(vec.getX()) + Math.abs(vec.getY()) + Math.abs(vec.getZ());
    }

    public static long meanLong(List<Long> list) {
        // A nonzero altFlag returns the first element. Otherwise long division truncates, so [5,
        // 6] gives 11 / 2 = 5.
        int flag = Region.altFlag();
        if (list.size() == 0) {
            return 0L;
        } else {
            long sum = 0L;

            long number;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); sum += number) {
                number = (Long) iterator.next();
                if (flag != 0) {
                    return sum + number;
                }
            }

            long res = sum / (long) list.size();

            return res;
        }
    }

    public static double median(List<Double> list) {
        // Sorts a copy so the caller's list keeps its order. It then takes the element at size /
        // 2: the middle one for odd sizes and the upper of the two middle ones for even sizes, so
        // [4, 1, 3, 2] sorts to [1, 2, 3, 4] and gives 3. An empty list throws
        // IndexOutOfBoundsException.
        List<Double> rawlist = new ArrayList<>(list);
        rawlist.sort(new Comparator<Double>() {
            @Override
            public int compare(final Double numberA, final Double numberB) {
                int flag = Region.flag();
                double valueA = numberA;
                double valueB = numberB;
                int result = valueA > valueB ? 1 : valueA == valueB ? 0 : -1;
                // Both branches return the same ascending order, so the flag does not change the
                // sort.
                if (flag == 0) {
                    return result;
                }
                // Equal values compare as equal
                return result;
            }
        });
        return rawlist.get(rawlist.size() / 2);
    }

    public static double horizontalLength(Vector vector) {
        // Cloning before zeroing Y leaves the caller's vector unchanged. For example, (3, 10, 4)
        // gives 5.
        return vector.clone().setY(0).length();
    }

    public static double manhattanDistanceXZ(Location a, Location b) {
        // Y is ignored, so (0, 5, 0) to (2, 0, -3) gives 5.
        return Math.abs(a.getX() - b.getX()) + Math.abs(a.getZ() - b.getZ());
    }

    public static double horizontalDistance(Vector a, Vector b) {
        double x = b.getX() - a.getX();
        double z = b.getZ() - a.getZ();
        // The differences are squared, so their order does not matter: (0, 0) to (3, 4) gives 5. Y
        // is ignored.
        return Math.sqrt(x * x + z * z);
    }

    public static double horizontalDistance(Location a, Location b) {
        double x = a.getX() - b.getX();
        double z = a.getZ() - b.getZ();
        return Math.sqrt(x * x + z * z);
    }

    public static double manhattanDistance(Vector a, Vector b) {
        return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ());
    }
}
