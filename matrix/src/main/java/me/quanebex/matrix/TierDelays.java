/*
 * Holds delay constants as multiples of a base of 50. scaleDelay(n) returns n times the base, so 3
 * gives 150.
 */
package me.quanebex.matrix;

public final class TierDelays {

   public static long baseDelay = 50;

   /**
    * The tier values are fixed when the class loads, so later changes to baseDelay affect only
    * scaleDelay.
    */
   public static long tier2Delay = 1 * baseDelay * 2;
   public static long tier3Delay = 1 * baseDelay * 3;
   public static long tier4Delay = 1 * baseDelay * 4;
   public static long tier5Delay = 1 * baseDelay * 5;
   public static long tier7Delay = 1 * baseDelay * 10;
   public static long tier8Delay = 1 * baseDelay * 20;

   public static long scaleDelay(final int delay) {
      return delay * baseDelay;
   }

}
