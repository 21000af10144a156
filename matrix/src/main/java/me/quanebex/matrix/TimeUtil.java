/*
 * Gives the current wall-clock time in milliseconds since the Unix epoch.
 */
package me.quanebex.matrix;

public final class TimeUtil {
    public static long now() {
        return System.currentTimeMillis();
    }
}
