/*
 * Parses strings to ints without throwing, and rounds doubles or floats by scaling by a power of
 * ten, rounding to the nearest whole number, then dividing back.
 */
package me.quanebex.matrix;

import java.util.OptionalInt;

public class NumberUtils {

  public static boolean isInteger(String str) {
    try {
      Integer.parseInt(str);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static double roundDoubleToThousandths(double d) {
    // For example, 2.34567 scales to 2345.67, rounds to 2346 and returns 2.346.
    return ( (double) Math.round(d * 1000.0)) / 1000.0;
  }

  public static double roundDoubleToPlaces(double d, int places) {
    final double pow = Math.pow(10, places);
    return ( (double) Math.round(d * pow)) / pow;
  }

  public static float roundFloatToThousandths(float f) {
    return ( (float) Math.round(f * 1000.0F)) / 1000.0F;
  }

  public static OptionalInt parseIntOptional(String input) {
    try {
      int i = Integer.parseInt(input);
      return OptionalInt.of(i);
    } catch (Exception ignored) {
      // Null, non-numeric or out-of-range input gives an empty result instead of an exception.
      return OptionalInt.empty();
    }
  }
}
