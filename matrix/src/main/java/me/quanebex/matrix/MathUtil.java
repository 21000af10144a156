/*
 * Static helpers that parse integers without throwing and round doubles or floats to a fixed
 * number of decimal places.
 */
package me.quanebex.matrix;

import java.util.OptionalInt;

public class MathUtil {

    /**
     * Any failure, including null input or a value outside the int range, returns false instead of
     * throwing.
     */
    public static boolean isInteger(final String string) {
        try {
            Integer.parseInt(string);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static double roundToThousandths(double num) {
        return Math.round(num * 1000d) / 1000d;
    }

    /**
     * The value is scaled by 10^size, rounded and scaled back, e.g. 3.14159 with size 2 gives 314
     * and then 3.14; a negative size rounds to tens or higher.
     */
    public static double roundTo(double num, int size) {
        return Math.round(num * Math.pow(10, size)) / Math.pow(10, size);
    }

    public static float roundFloatToThousandths(float num) {
        return Math.round(num * 1000f) / 1000f;
    }

    /**
     * An empty result marks the same failures that make isInteger return false.
     */
    public static OptionalInt parseIntOptional(String s) {
        try {
            int value = Integer.parseInt(s);
            return OptionalInt.of(value);
        } catch (Exception e) {
            return OptionalInt.empty();
        }
    }
}
