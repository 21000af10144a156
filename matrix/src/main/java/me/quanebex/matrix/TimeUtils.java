/*
 * Static helpers for wall-clock milliseconds and for converting milliseconds to fractional
 * seconds, such as 1500 to 1.5.
 */
package me.quanebex.matrix;

public final class TimeUtils {
    public static double toSeconds(long millis){
        return millis / 1000.0;
    }

    public static long currentMillis(){
        return System.currentTimeMillis();
    }
}
