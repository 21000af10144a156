/*
 * Static helpers for decimal rounding and for testing whether a string parses as an int.
 */
package me.quanebex.matrix;

public class NumberUtil {

    public static float roundFloatTo3Places(float value) {
        return (float) Math.round(value * 1000) / 1000;
    }

    public static double roundDoubleTo3Places(double value) {
        return (double) Math.round(value * 1000) / 1000;
    }

    public static double roundToPlaces(double value, int places) {
        // Math.round rounds half up: 2.71828 with places 2 gives 271.828, then 272, then 2.72.
        return (double) Math.round(value * Math.pow(10, places)) / Math.pow(10, places);
    }

    public static boolean isInteger(String number) {
        try {
            // Null, empty, decimal or out-of-range input throws here, so the method returns false.
            Integer.parseInt(number);
            return true;
        } catch(Exception ex) {
            return false;
        }
    }
}
