/*
 * Static numeric helpers for Bukkit positions and number lists: horizontal distances that drop the
 * Y axis, Manhattan distances, averages over boxed lists, a queue sum, a median and an integer
 * floor. The methods are independent and keep no state. The list helpers unbox each element, so a
 * null element throws NullPointerException.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import matrix.Flags;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class MathHelper {
   /**
    * Euclidean distance in the X–Z plane only; (0,5,0) to (3,90,4) gives sqrt(9+16) = 5 whatever
    * the Y gap.
    */
   public static double horizontalVectorDistance(Vector from, Vector to) {
      double deltaX = to.getX() - from.getX();
      double deltaZ = to.getZ() - from.getZ();
      return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
   }

   /**
    * Sum of absolute axis differences; (0,0,0) to (1,-2,3) gives 1+2+3 = 6.
    */
   public static double manhattanDistance(Vector first, Vector second) {
      return Math.abs(first.getX() - second.getX()) + Math.abs(first.getY() - second.getY()) + Math.abs(first.getZ() - second.getZ());
   }

   /**
    * The same as manhattanDistance with Y left out.
    */
   public static double horizontalManhattanDistance(Location first, Location second) {
      return Math.abs(first.getX() - second.getX()) + Math.abs(first.getZ() - second.getZ());
   }

   public static int averageInt(List<Integer> values) {
      int guard = Flags.getMask();
      int sum = values.size();
      if (guard == 0) {
         // An empty list returns 0 rather than dividing by zero.
         if (sum == 0) {
            return 0;
         }

         sum = 0;
      }

      for (Integer value : values) {
         int next = sum + value;
         if (guard != 0) {
            return next;
         }

         sum = next;
      }

      // Integer division truncates toward zero, so [1, 2] sums to 3 and averages to 1, and [-1,
      // -2] gives -1. The running sum is an int and wraps if it overflows.
      return sum / values.size();
   }

   public static float averageFloat(List<Float> values) {
      int guard = Flags.getMask();
      // Empty input returns 0.0F instead of the NaN that 0/0 would give.
      if (values.size() == 0) {
         return 0.0F;
      }

      float sum = 0.0F;

      for (Float value : values) {
         float next = sum + value;
         if (guard != 0) {
            return next;
         }

         sum = next;
      }

      return sum / values.size();
   }

   /**
    * Same result as horizontalVectorDistance but for Locations; the sign of each delta does not
    * matter because it is squared.
    */
   public static double horizontalLocationDistance(Location first, Location second) {
      double deltaX = first.getX() - second.getX();
      double deltaZ = first.getZ() - second.getZ();
      return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
   }

   public static double averageDouble(List<Double> values) {
      int guard = Flags.getFlags();
      if (values.size() == 0) {
         return 0.0D;
      }

      double sum = 0.0D;

      for (Double value : values) {
         double next = sum + value;
         if (guard == 0) {
            return next;
         }

         sum = next;
      }

      return sum / values.size();
   }

   public static long averageLong(List<Long> values) {
      int guard = Flags.getFlags();
      if (values.size() == 0) {
         return 0L;
      }

      long sum = 0L;

      for (Long value : values) {
         long next = sum + value;
         if (guard == 0) {
            return next;
         }

         sum = next;
      }

      return sum / values.size();
   }

   /**
    * An empty queue sums to 0. Values are read through the queue's iterator, so none are removed.
    */
   public static int sumQueue(Queue<Integer> values) {
      int guard = Flags.getFlags();
      int sum = 0;

      for (Integer value : values) {
         int next = sum + value;
         if (guard == 0) {
            return next;
         }

         sum = next;
      }

      return sum;
   }

   public static double median(List<Double> values) {
      // Sorts a copy so the caller's list keeps its order.
      List<Double> sorted = new ArrayList<Double>(values);
      sorted.sort(new Comparator<Double>() {
         @Override
         public int compare(Double first, Double second) {
            int guard = Flags.getFlags();
            double left = first;
            double right = second;
            int result = left > right ? 1 : left == right ? 0 : -1;
            if (guard == 0) {
               return result;
            }

            if (result < 0) {
               return -1;
            }

            return result;
         }
      });
      // Takes the element at index size/2, so an odd-length list gets its middle value and an
      // even-length one the upper of the two middle values: [1, 2, 3, 4] gives 3. An empty list
      // throws IndexOutOfBoundsException.
      return sorted.get(sorted.size() / 2);
   }

   public static double horizontalLength(Vector vector) {
      // Clones first because setY changes the vector it is called on; (3, 7, 4) measures 5.
      return vector.clone().setY(0).length();
   }

   public static int floor(double value) {
      int guard = Flags.getFlags();
      // The cast truncates toward zero, so a negative value with a fraction lands one above its
      // floor.
      int truncated = (int)value;
      int result = value < truncated ? -1 : value == truncated ? 0 : 1;
      if (guard != 0) {
         // Steps down only when the value lies below its truncation: -2.5 truncates to -2, is
         // smaller, and yields -3, while 2.5 stays 2.
         result = result < 0 ? truncated - 1 : truncated;
      }

      return result;
   }
}
