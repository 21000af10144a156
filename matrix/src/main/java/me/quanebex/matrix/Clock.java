/*
 * Wall-clock milliseconds and their conversion to seconds, for example 1500 becomes 1.5.
 */
package me.quanebex.matrix;

public final class Clock {
    public static double toSeconds(long millis) {
        return (double) millis / 1000.0;
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
