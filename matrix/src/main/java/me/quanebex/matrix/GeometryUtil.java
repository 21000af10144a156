/*
 * Numeric helpers for movement data: averages over lists of each boxed number type, a median,
 * several horizontal and three-axis distance measures, a queue sum, an int floor and an XOR string
 * helper. The averaging and summing methods read a flag array first. While it is null they compute
 * the usual result; when it is non-null their loops return after the first element. floorToInt
 * then returns a comparison sign instead of a floor. Runtime exceptions pass through a rethrow
 * helper that returns the same exception for the caller to throw.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class GeometryUtil {
   public static float averageFloat(List<Float> values) {
      String[] flags = StringCache.getDecodeArgs();

      try {
    	  // An empty list returns 0 rather than dividing by zero, which for float would give NaN.
    	  if (values.size() == 0) {
    	      return 0.0F;
    	   } else {
           float sum = 0.0F;

           for(Iterator iterator = values.iterator(); iterator.hasNext(); ) {
              float next = sum + (Float)iterator.next();
              // a non-null flag array ends the loop after the first element
              if (flags != null) {
                 return next;
              }

              sum = next;
           }

           // For example, [1, 2, 4] sums to 7 and returns 7/3, about 2.33.
           return sum / (float)values.size();
        }
      } catch (RuntimeException e) {
         throw rethrow(e);
      }
   }

   public static int averageInteger(List<Integer> values) {
      String[] flags = StringCache.getDecodeArgs();
      // Holds the list size at first, so the zero check can test it before the running total is
      // reset.
      int sum = values.size();
      if (flags == null) {
         if (sum == 0) {
            return 0;
         }

         sum = 0;
      }

      for(Iterator iterator = values.iterator(); iterator.hasNext(); ) {
         int next = sum + (Integer)iterator.next();
         if (flags != null) {
            return next;
         }

         sum = next;
      }

      // Integer division truncates toward zero, e.g. [1, 2] gives 3/2 = 1.
      return sum / values.size();
   }

   public static double averageDouble(List<Double> values) {
      String[] flags = StringCache.getDecodeArgs();

      try {
    	  if (values.size() == 0) {
    	      return 0.0D;
    	   } else {
           double sum = 0.0D;

           for(Iterator iterator = values.iterator(); iterator.hasNext(); ) {
              double next = sum + (Double)iterator.next();
              if (flags != null) {
                 return next;
              }

              sum = next;
           }

           // For example, [0.5, 1.0] gives 1.5/2 = 0.75.
           return sum / (double)values.size();
        }
      } catch (RuntimeException e) {
         throw rethrow(e);
      }
   }

   public static long averageLong(List<Long> values) {
      String[] flags = StringCache.getDecodeArgs();

      try {
    	  if (values.size() == 0) {
    	      return 0L;
    	   } else {
           long sum = 0L;

           for(Iterator iterator = values.iterator(); iterator.hasNext(); ) {
              long next = sum + (Long)iterator.next();
              if (flags != null) {
                 return next;
              }

              sum = next;
           }

           // Long division truncates, e.g. [5, 6] gives 11/2 = 5.
           return sum / (long)values.size();
        }
      } catch (RuntimeException e) {
         throw rethrow(e);
      }
   }

   public static double median(List<Double> values) {
      // Sorts a copy, so the caller's list keeps its order.
      List sorted = new ArrayList(values);
      sorted.sort(new Comparator<Double>() {
         @Override
         public int compare(Double first, Double second) {
            String[] flags = StringCache.getDecodeArgs();

            try {
               double left = first;
               double right = second;
               int result = left > right ? 1 : (left == right ? 0 : -1);
               if (flags != null) {
                  return result;
               }

               // equal values compare as 0
               if (result < 0) {
                  return -1;
               }

               // Returning 0 for equal values keeps the Comparator contract.
               return result;
            } catch (RuntimeException e) {
               throw rethrow(e);
            }
         }
      });
      // Takes the element at size/2, which is the upper middle for even sizes: [1, 2, 3, 4] gives
      // 3 and [1, 2, 3] gives 2. An empty list throws IndexOutOfBoundsException.
      return (Double)sorted.get(values.size() / 2);
   }

   public static double manhattanDistance(Location first, Location second) {
      // Ignores Y and adds the absolute X and Z gaps, e.g. (0, 0) to (3, 4) gives 7.
      return Math.abs(first.getX() - second.getX()) + Math.abs(first.getZ() - second.getZ());
   }

   public static double manhattanLength(Vector vector) {
      // Adds all three absolute components, e.g. (1, -2, 3) gives 6.
      return Math.abs(vector.getX()) + Math.abs(vector.getY()) + Math.abs(vector.getZ());
   }

   public static double horizontalDistance(Vector first, Vector second) {
      double deltaX = second.getX() - first.getX();
      double deltaZ = second.getZ() - first.getZ();
      // Euclidean distance in the X-Z plane, e.g. gaps of 3 and 4 give 5; the order of the
      // arguments does not matter because both gaps are squared.
      return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
   }

   public static double horizontalLength(Vector vector) {
      // Clones first because setY changes the vector in place; without the clone the caller's
      // vector would lose its Y.
      return vector.clone().setY(0).length();
   }

   public static double distance2D(Location first, Location second) {
      double deltaX = first.getX() - second.getX();
      double deltaZ = first.getZ() - second.getZ();
      // Same X-Z Euclidean measure as horizontalDistance, taken from Locations instead of Vectors.
      return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
   }

   public static double distance3D(Vector first, Vector second) {
      // Adds the absolute gaps on all three axes with no square root, so (0, 0, 0) to (1, 2, 2)
      // gives 5.
      return Math.abs(first.getX() - second.getX()) + Math.abs(first.getY() - second.getY()) + Math.abs(first.getZ() - second.getZ());
   }

   public static int sumIntegers(Queue<Integer> queue) {
      String[] flags = StringCache.getDecodeArgs();
      int sum = 0;

      // Iterates without removing, so the queue keeps its elements; an empty queue gives 0.
      for(Iterator iterator = queue.iterator(); iterator.hasNext(); ) {
         sum += (Integer)iterator.next();
         if (flags != null) {
            break;
         }
      }

      return sum;
   }

   // XORs the characters from the end with two alternating keys
   public static String xorString(String input) {
      int evenKey = 4 << 3 ^ 2;
      int oddKey = (2 ^ 5) << 4 ^ 1 << 1;
      char[] chars = new char[input.length()];
      int index = input.length() - 1;

      // Pairs keys with positions by the same parity rule as the other XOR helper, but with its
      // own two keys; an empty input returns an empty string.
      while(index >= 0) {
         chars[index] = (char)(input.charAt(index) ^ oddKey);
         index--;
         if (index < 0) {
            break;
         }

         chars[index] = (char)(input.charAt(index) ^ evenKey);
         index--;
      }

      return new String(chars);
   }

   public static int floorToInt(double value) {
      String[] flags = StringCache.getDecodeArgs();

      try {
    	  // The int cast truncates toward zero, so for negative values it lands above the value.
    	  // For example, -2.5 casts to -2, compares as below it and returns -3; 2.5 casts to 2 and
    	  // returns 2; -3.0 is equal to its cast and returns -3.
    	  int floored = (int)value;
    	   int comparison = value < (double)floored ? -1 : (value == (double)floored ? 0 : 1);
    	   if (flags != null) {
    	      return comparison;
    	   }

    	   if (comparison >= 0) {
    	      return floored;
    	   }

    	   return floored - 1;
      } catch (RuntimeException e) {
         throw rethrow(e);
      }
   }

   /**
    * Returns the exception unchanged, so callers write throw rethrow(e) and keep the original type
    * and stack trace.
    */
   private static RuntimeException rethrow(RuntimeException e) {
      return e;
   }
}
