/*
 * Static helpers for locations, vectors, angles and lists of numbers. arccos reads a 65536-entry
 * arcsine table that the static block fills when the class loads, and angleBetween clamps a cosine
 * before passing it to arccos. clamp throws using a message that is also built in the static
 * block. An int state can be read and written through getState and setState, and computeCheck
 * derives its result from that state.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class MathUtil2 {
   /**
    * Entry i holds asin(i / 32767.5 − 1), which covers inputs from −1 to 1 in 65536 steps.
    */
   private static final float[] asinTable = new float[65536];
   /**
    * Moves a block's corner location to its centre. Vector.add changes the vector it is called on,
    * not this one.
    */
   private static final Vector halfBlockOffset = new Vector(0.5D, 0.5D, 0.5D);
   public static final double twoPow24 = Math.pow(2.0D, 24.0D);
   public static final double twoPow17 = 131072.0D;
   public static final double twoPow14 = 16384.0D;
   private static int state;
   private static final String message;

   /**
    * Computes π/2 − asin(v). The input maps to index (v+1)·32767.5, masked to 16 bits: v=−1 gives
    * 0, v=0 gives 32767, and v=1 gives 65535.
    */
   public static float arccos(float value) {
      return 1.5707964F - asinTable[(int)((value + 1.0F) * 32767.5D) & '\uffff'];
   }

   /**
    * Returns the smaller gap between two angles, from 0 to 180 degrees. For 350 and 10, the raw
    * gap is 340, so the result is 20.
    */
   public static float angleDifference(float a1, float a2) {
      float diff = Math.abs(a1 - a2) % 360.0F;
      return diff > 180.0F ? 360.0F - diff : diff;
   }

   public static double horizontalDistanceLocation(Location loc1, Location loc2) {
      double deltaX = loc1.getX() - loc2.getX();
      double deltaZ = loc1.getZ() - loc2.getZ();
      return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
   }

   public static double distanceToBlock(Player player, Block block) {
      // Measures only the horizontal distance from the player's position to the block centre; Y is
      // ignored.
      return horizontalDistanceVector(player.getLocation().toVector(), block.getLocation().toVector().add(halfBlockOffset));
   }

   public static double manhattanDistance(Vector v1, Vector v2) {
      return Math.abs(v1.getX() - v2.getX()) + Math.abs(v1.getY() - v2.getY()) + Math.abs(v1.getZ() - v2.getZ());
   }

   public static double manhattanHorizontalDistance(Location loc1, Location loc2) {
      return Math.abs(loc1.getX() - loc2.getX()) + Math.abs(loc1.getZ() - loc2.getZ());
   }

   public static boolean equalsPosition(Location loc1, Location loc2) {
      // Uses the non-short-circuit & and exact double equality.
      return loc1.getX() == loc2.getX() & loc1.getY() == loc2.getY() & loc1.getZ() == loc2.getZ();
   }

   public static Vector copyVector(Vector v) {
      return new Vector(v.getX(), v.getY(), v.getZ());
   }

   public static Location copyLocation(Location location) {
      return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
   }

   public static double manhattanLength(Vector v) {
      return Math.abs(v.getX()) + Math.abs(v.getY()) + Math.abs(v.getZ());
   }

   /**
    * A cast truncates toward zero, so negative non-integers step down one more. For −1.5, the cast
    * gives −1, and the result is −2.
    */
   public static int floorToInt(double d) {
      int result = (int)d;
      return d < (double)result ? result - 1 : result;
   }

   /**
    * True only when both the yaw change and the pitch change are under 0.01 after wrapping. A yaw
    * change of 359.995 wraps to −0.005, so it counts as small.
    */
   public static boolean isRotationSmall(Location to, Location from) {
      float yawDiff = Math.abs(to.getYaw() - from.getYaw());
      float pitchDiff = Math.abs(to.getPitch() - from.getPitch());
      yawDiff = normalizeAngle(yawDiff);
      pitchDiff = normalizeAngle(pitchDiff);
      return Math.abs(yawDiff) < 0.01D && Math.abs(pitchDiff) < 0.01D;
   }

   /**
    * Wraps an angle into [−180, 180). For 540, % gives 180, which becomes −180. For −190, % leaves
    * −190, which becomes 170.
    */
   public static float normalizeAngle(float angle) {
      angle = angle % 360.0F;
      if (angle >= 180.0F) {
         angle -= 360.0F;
      }

      if (angle < -180.0F) {
         angle += 360.0F;
      }

      return angle;
   }

   public static int sumInts(Queue<Integer> ints) {
      int sum = 0;

      Integer integer;
      for(Iterator iterator = ints.iterator(); iterator.hasNext(); sum += integer) {
         integer = (Integer)iterator.next();
      }

      return sum;
   }

   /**
    * True whenever X or Z differs by any amount; Y is not compared.
    */
   public static boolean isAheadOf(Location loc1, Location loc2) {
      if (loc1.getX() != loc2.getX()) {
         return true;
      } else {
         return loc1.getZ() != loc2.getZ();
      }
   }

   public static double horizontalDistanceVector(Vector v1, Vector v2) {
      double deltaX = v2.getX() - v1.getX();
      double deltaZ = v2.getZ() - v1.getZ();
      return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
   }

   public static double hypot(double a, double b) {
      return Math.sqrt(a * a + b * b);
   }

   public static float hypotFloat(float a, float b) {
      return (float)Math.sqrt((double)(a * a + b * b));
   }

   public static double horizontalLength(Vector vector) {
      // Works on a copy, so the caller's vector keeps its Y.
      return copyVector(vector).setY(0).length();
   }

   /**
    * Returns 0 for an empty list; otherwise the mean is truncated toward zero.
    */
   public static int averageInt(List<Integer> list) {
      return list.size() == 0 ? 0 : (int)((double)list.stream().mapToInt((i) -> {
         return i;
      }).sum() / (double)list.size());
   }

   /**
    * Uses long division, so the mean is truncated; an empty list gives 0.
    */
   public static long averageLong(List<Long> list) {
      return list.size() == 0 ? 0L : list.stream().mapToLong((i) -> {
         return i;
      }).sum() / list.size();
   }

   /**
    * Population deviation from the given average. Each squared difference is truncated to a long
    * as it is added, and an empty list gives NaN.
    */
   public static double standardDeviation(List<Long> list, long average) {
      long sum = 0L;

      Long aList;
      for(Iterator iterator = list.iterator(); iterator.hasNext(); sum = (long)((double)sum + Math.pow((double)(aList - average), 2.0D))) {
         aList = (Long)iterator.next();
      }

      double var = (double)sum / (double)list.size();
      return Math.sqrt(var);
   }

   public static double averageDouble(List<Double> list) {
      return list.size() == 0 ? 0.0D : list.stream().reduce(0.0D, Double::sum) / (double)list.size();
   }

   /**
    * With no arguments, this divides 0.0 by 0 and returns NaN.
    */
   public static double average(Double... list) {
      double sum = 0.0D;

      for (Double value : list) {
         sum += value;
      }

      return sum / (double)list.length;
   }

   public static float averageFloat(List<Float> list) {
      return list.size() == 0 ? 0.0F : list.stream().reduce(0.0F, Float::sum) / list.size();
   }

   public static float angleBetween(Vector a, Vector b) {
      // The cosine of the angle between the vectors. Clamping keeps rounding error from reaching
      // arccos, and the result is in radians.
      double dot = a.dot(b) / (a.length() * b.length());
      dot = clamp(dot, -1.0D, 1.0D);
      return arccos((float)dot);
   }

   /**
    * Throws IllegalStateException when min exceeds max.
    */
   public static double clamp(double value, double min, double max) {
      if (min > max) {
         throw new IllegalStateException(message);
      } else {
         return Math.min(Math.max(value, min), max);
      }
   }

   /**
    * Sorts a copy and takes index size/2, so for even sizes it returns the upper middle value
    * (size 4 gives index 2). An empty list throws.
    */
   public static double median(List<Double> list) {
      List<Double> temp = new ArrayList(list);
      temp.sort(new Comparator<Double>() {
         @Override
         public int compare(Double o1, Double o2) {
            return Double.compare(o1, o2);
         }
      });
      int middle = (int)((double)temp.size() / 2.0D);
      return (Double)temp.get(middle);
   }

   /**
    * Returns i when modBase is at most 16384; otherwise it recurses with (modBase, i % modBase).
    * For (5, 20000), it calls (20000, 5) and returns 20000.
    */
   public static long moduloWithin(long i, long modBase) {
      return modBase <= 16384L ? i : moduloWithin(modBase, rem(i, modBase));
   }

   private static long rem(long i, long modBase) {
      return i % modBase;
   }

   static {
      // During class initialisation state is still 0, so computeCheck returns 43 and setState is
      // not called here.
      if (computeCheck() == 0) {
         setState(92);
      }

      // decodes the message thrown by clamp; strings of at most one character
      // are decoded once before the length is checked
      char[] chars = "".toCharArray();
      int index = 0;
      boolean decode = chars.length == 1;
      while (true) {
         if (decode) {
            int key;
            switch (index % 7) {
            case 0:
               key = 87;
               break;
            case 1:
               key = 62;
               break;
            case 2:
               key = 3;
               break;
            case 3:
               key = 50;
               break;
            case 4:
               key = 119;
               break;
            case 5:
               key = 109;
               break;
            default:
               key = 57;
            }

            chars[index] = (char)(chars[index] ^ (78 ^ key));
            ++index;
         }

         if (chars.length <= index) {
            break;
         }

         decode = true;
      }

      // Interned, so clamp throws with the pooled instance.
      message = (new String(chars)).intern();

      // i=0 gives asin(−1) and i=65535 gives asin(1).
      for (int i = 0; i < 65536; ++i) {
         asinTable[i] = (float)Math.asin((double)i / 32767.5D - 1.0D);
      }

      // Overwrites indices 0, 32767 and 65535 with exact asin values for −1, 0 and 1. Input 0 maps
      // to 32767 because 32767.5 truncates, so arccos(0) returns exactly π/2.
      for (int i = -1; i < 2; ++i) {
         asinTable[(int)(((double)i + 1.0D) * 32767.5D) & '\uffff'] = (float)Math.asin((double)i);
      }
   }

   public static void setState(int value) {
      state = value;
   }

   public static int getState() {
      return state;
   }

   public static int computeCheck() {
      // Returns 43 while state is 0 and 0 for any other state.
      return getState() == 0 ? 43 : 0;
   }
}
