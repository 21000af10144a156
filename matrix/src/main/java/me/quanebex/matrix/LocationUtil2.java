/*
 * Static helpers for Bukkit vectors and locations: horizontal and Manhattan distances, angle
 * wrapping and differences, an acos built on a precomputed arcsine table, and averages, median and
 * standard deviation over lists. The static initializer has to finish before any of them run,
 * since it fills the lookup table and the half-block offset. Many methods read the shared static
 * array from getInts and take a separate early path when it is non-null. The main path is the one
 * taken when the array is null.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class LocationUtil2 {
   public static final double bigLimit = 131072.0;
   public static final double smallLimit = 16384.0;
   /**
    * Set in the static initializer to 2^24 = 16777216.
    */
   public static final double precisionLimit;
   /**
    * Added to a block's corner location to reach the block's centre; used by distanceToBlock.
    */
   private static final Vector halfBlockOffset;
   /**
    * Holds 65536 entries where index i holds asin(i / 32767.5 - 1), so index 0 maps to -1 and
    * index 65535 maps to +1.
    */
   private static final float[] asinTable;
   /**
    * Shared switch array; null selects the main path in most methods here.
    */
   private static int[] ints;
   private static final String errorMessage;

   /**
    * Gives the population deviation from the caller's average: squared deviations are summed,
    * divided by the count, then rooted. For example, 2 and 4 with average 3 give total 2, variance
    * 1 and result 1. An empty list gives 0/0, which is NaN.
    */
   public static double standardDeviation(List<Long> nums, long average) {
      int[] flags = getInts();
      long total = 0L;

      for (Long num : nums) {
         // The cast drops the fraction of each partial sum, so the total is a whole number.
         total = (long) (total + Math.pow(num - average, 2.0D));
         if (flags != null) {
            break;
         }
      }

      double variance = (double) total / nums.size();
      return Math.sqrt(variance);
   }

   public static float angleBetween(Vector a, Vector b) {
      // The cosine is clamped so that rounding cannot push it outside acos's table range. The
      // result is in radians.
      double dot = clamp(a.dot(b) / (a.length() * b.length()), -1.0D, 1.0D);
      return acos((float) dot);
   }

   public static float acos(float value) {
      // Computes pi/2 minus asin. The input in [-1, 1] is scaled to a table index in [0, 65535];
      // the mask wraps any out-of-range index back into the table. An input of 0 gives index
      // 32767, which holds exactly 0, so the result is pi/2.
      return 1.5707964F - asinTable[(int) ((value + 1.0F) * 32767.5D) & 0xffff];
   }

   public static double clamp(double value, double min, double max) {
      int[] flags = getInts();
      if (flags != null) {
         return Math.min(min, max);
      }

      // Throws an IllegalStateException when the bounds are inverted.
      if (min > max) {
         throw wrapIllegalState(new IllegalStateException(errorMessage));
      }

      return Math.min(Math.max(value, min), max);
   }

   /**
    * Calling it with no arguments gives 0.0 / 0, which is NaN.
    */
   public static double average(Double... nums) {
      int[] flags = getInts();
      double all = 0.0D;

      for (Double num : nums) {
         double sum = all + num;
         if (flags != null) {
            return sum;
         }

         all = sum;
      }

      return all / nums.length;
   }

   public static double horizontalLength(Vector vector) {
      // Works on a copy so that setY does not alter the caller's vector.
      Vector copy = cloneVector(vector);
      copy.setY(0);
      return copy.length();
   }

   public static double distanceToBlock(Player player, Block block) {
      Vector playerPosition = player.getLocation().toVector();
      // A block's location is its minimum corner, so adding 0.5 reaches the centre. Only X and Z
      // count toward the distance.
      Vector blockCenter = block.getLocation().toVector().add(halfBlockOffset);
      return horizontalDistance(playerPosition, blockCenter);
   }

   public static int floor(double value) {
      int[] flags = getInts();
      int truncated = (int) value;
      // Gives the sign of value minus its truncation toward zero.
      int result = value < truncated ? -1 : value == truncated ? 0 : 1;
      if (flags == null) {
         // Negative non-integers truncate upward, so one is subtracted. For example, -2.5
         // truncates to -2 and is below it, giving -3, while 2.5 gives 2.
         result = result < 0 ? truncated - 1 : truncated;
      }

      return result;
   }

   public static double manhattanHorizontalDistance(Location a, Location b) {
      double offX = Math.abs(a.getX() - b.getX());
      return offX + Math.abs(a.getZ() - b.getZ());
   }

   public static boolean isHorizontallyDifferent(Location from, Location to) {
      int[] flags = getInts();
      if (flags != null) {
         return from.getX() != to.getX();
      }

      return from.getX() != to.getX() || from.getZ() != to.getZ();
   }

   public static double manhattanDistance(Vector a, Vector b) {
      double offX = Math.abs(a.getX() - b.getX());
      double offY = Math.abs(a.getY() - b.getY());
      double offZ = Math.abs(a.getZ() - b.getZ());
      return offX + offY + offZ;
   }

   /**
    * Recurses Euclid-style on (previous, current % previous) until previous is at most 16384, then
    * returns current. For example, (100000, 20000) becomes (20000, 0), which returns 20000. A
    * previous of 0 or below returns current at once.
    */
   public static long remainder(long current, long previous) {
      int[] flags = getInts();
      if (flags == null && previous <= 16384.0D) {
         return current;
      }

      return remainder(previous, modulo(current, previous));
   }

   private static long modulo(long alpha, long beta) {
      return alpha % beta;
   }

   public static boolean isSamePosition(Location a, Location b) {
      int[] flags = getInts();
      if (flags != null) {
         return a.getX() != b.getX();
      }

      // Compares exactly, so any floating-point difference counts as a move.
      return a.getX() == b.getX() && a.getY() == b.getY() && a.getZ() == b.getZ();
   }

   public static double horizontalDistance(Vector from, Vector to) {
      double offX = to.getX() - from.getX();
      double offZ = to.getZ() - from.getZ();
      return Math.sqrt(offX * offX + offZ * offZ);
   }

   public static double hypot(double a, double b) {
      return Math.sqrt(a * a + b * b);
   }

   /**
    * Integer division truncates the average, and an overflowing sum wraps silently.
    */
   public static long averageLong(List<Long> nums) {
      int[] flags = getInts();
      if (nums.size() == 0) {
         return 0L;
      }

      long all = 0L;

      for (Long num : nums) {
         long sum = all + num;
         if (flags != null) {
            return sum;
         }

         all = sum;
      }

      return all / nums.size();
   }

   /**
    * Gives the shortest separation in degrees, from 0 to 180. For example, from 350 to 10 gives
    * 340 % 360 = 340, which is over 180, so the result is 20.
    */
   public static float angleDifference(float from, float to) {
      int[] flags = getInts();
      float distance = Math.abs(from - to) % 360.0F;
      if (flags != null) {
         return distance - 180.0F;
      }

      if (distance > 180.0F) {
         return 360.0F - distance;
      }

      return distance;
   }

   public static float averageFloat(List<Float> nums) {
      int[] flags = getInts();
      if (nums.size() == 0) {
         return 0.0F;
      }

      float all = 0.0F;

      for (Float num : nums) {
         float sum = all + num;
         if (flags != null) {
            return sum;
         }

         all = sum;
      }

      return all / nums.size();
   }

   public static double horizontalDistance(Location from, Location to) {
      double offX = from.getX() - to.getX();
      double offZ = from.getZ() - to.getZ();
      return Math.sqrt(offX * offX + offZ * offZ);
   }

   public static Vector cloneVector(Vector vector) {
      return new Vector(vector.getX(), vector.getY(), vector.getZ());
   }

   public static int averageInt(List<Integer> nums) {
      int[] flags = getInts();
      // Holds the size only for the empty check and is reset to 0 before summing.
      int all = nums.size();
      if (flags == null) {
         if (all == 0) {
            return 0;
         }

         all = 0;
      }

      for (Integer num : nums) {
         int sum = all + num;
         if (flags != null) {
            return sum;
         }

         all = sum;
      }

      return all / nums.size();
   }

   /**
    * Sorts a copy ascending, so the caller's list keeps its order.
    */
   public static double median(List<Double> nums) {
      List<Double> numList = new ArrayList<>(nums);
      numList.sort(new Comparator<Double>() {
         @Override
         public int compare(Double first, Double second) {
            int[] flags = LocationUtil2.getInts();
            double firstValue = first;
            double secondValue = second;
            int result = firstValue > secondValue ? 1 : firstValue == secondValue ? 0 : -1;
            if (flags != null) {
               return result;
            }

            if (result < 0) {
               return -1;
            }

            return result;
         }
      });
      // With an even count this takes the upper of the two middle values, so [1, 2, 3, 4] gives 3.
      // An empty list throws from get(0).
      int slot = numList.size() / 2;
      return numList.get(slot).doubleValue();
   }

   public static int sumIntegers(Queue<Integer> list) {
      int[] flags = getInts();
      int num = 0;

      // Iterating leaves the queue's elements in place, and the sum wraps on overflow.
      for (Integer value : list) {
         int sum = num + value;
         if (flags != null) {
            return sum;
         }

         num = sum;
      }

      return num;
   }

   public static double manhattanLength(Vector vector) {
      double absX = Math.abs(vector.getX());
      double absY = Math.abs(vector.getY());
      double absZ = Math.abs(vector.getZ());
      return absX + absY + absZ;
   }

   public static boolean isSameRotation(Location current, Location previous) {
      float yawChange = Math.abs(current.getYaw() - previous.getYaw());
      int[] flags = getInts();
      float pitchChange = Math.abs(current.getPitch() - previous.getPitch());
      double yawWrapped = wrapAngle(yawChange);
      double pitchWrapped = wrapAngle(pitchChange);
      if (flags != null) {
         return pitchWrapped != 0.01D;
      }

      // Both wrapped changes must be under 0.01 degrees. For example, a yaw change of 359.995
      // wraps to -0.005, which still counts as unchanged.
      return Math.abs(yawWrapped) < 0.01D && Math.abs(pitchWrapped) < 0.01D;
   }

   public static double averageDouble(List<Double> nums) {
      int[] flags = getInts();
      if (nums.size() == 0) {
         return 0.0D;
      }

      double all = 0.0D;

      for (Double num : nums) {
         double sum = all + num;
         if (flags != null) {
            return sum;
         }

         all = sum;
      }

      return all / nums.size();
   }

   public static Location cloneLocation(Location location) {
      return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
   }

   public static float hypotFloat(float a, float b) {
      return (float) Math.sqrt(a * a + b * b);
   }

   /**
    * Maps degrees into [-180, 180). Java's % keeps the dividend's sign, so -190 stays -190 and
    * then gets 360 added, giving 170, while 190 becomes -170.
    */
   public static float wrapAngle(float value) {
      int[] flags = getInts();
      value %= 360.0F;
      if (flags != null) {
         if (!(value >= 180.0F)) {
            value += 360.0F;
         }

         return value;
      }

      if (value >= 180.0F) {
         value -= 360.0F;
      }

      if (value < -180.0F) {
         value += 360.0F;
      }

      return value;
   }

   public static void setInts(int[] values) {
      ints = values;
   }

   public static int[] getInts() {
      return ints;
   }

   static {
      if (getInts() != null) {
         setInts(new int[5]);
      }

      // Decodes the obfuscated error message.
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 7) {
         case 0:
            key = 65;
            break;
         case 1:
            key = 63;
            break;
         case 2:
            key = 94;
            break;
         case 3:
            key = 31;
            break;
         case 4:
            key = 71;
            break;
         case 5:
            key = 45;
            break;
         default:
            key = 7;
         }

         chars[index] = (char) (chars[index] ^ (39 ^ key));
      }

      errorMessage = new String(chars).intern();
      // Used by distanceToBlock to move from a block's corner to its centre.
      halfBlockOffset = new Vector(0.5D, 0.5D, 0.5D);
      asinTable = new float[65536];

      for (int index = 0; index < 65536; index++) {
         asinTable[index] = (float) Math.asin(index / 32767.5D - 1.0D);
      }

      // Sets the entries for -1, 0 and 1 (indices 0, 32767 and 65535) to exact arcsines, so acos
      // gives pi, pi/2 and 0 at those points.
      for (int value = -1; value < 2; value++) {
         asinTable[(int) ((value + 1.0D) * 32767.5D) & 0xffff] = (float) Math.asin(value);
      }

      precisionLimit = Math.pow(2.0D, 24.0D);
   }

   /**
    * Returns its argument unchanged.
    */
   private static IllegalStateException wrapIllegalState(IllegalStateException exception) {
      return exception;
   }
}
