/*
 * Rounds numbers to a fixed number of decimal places and tests whether text parses as an int.
 */
package me.quanebex.matrix;

public class MathUtils {
    /**
     * Scales up, rounds half up, then scales back: roundTo(3.14159, 2) gives 314.159, which rounds
     * to 314, then 3.14.
     */
    public static double roundTo(double number, int decimal) {
        return Math.round(number * Math.pow(10, decimal)) / Math.pow(10, decimal);
    }

    public static double roundToThreeDecimals(double number) {
        return Math.round(number * 1000) / 1000D;
    }

    public static float roundToThreeDecimals(float number) {
        return Math.round(number * 1000f) / 1000f;
    }

    /**
     * True only for text that Integer.parseInt accepts, so "1.5", "2147483648" and null all return
     * false.
     */
    public static boolean isNumeric(String num) {
        try {
            Integer.parseInt(num);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
