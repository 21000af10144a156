/*
 * Millisecond durations as mutable static fields, plus a tick-to-millisecond converter.
 */
package me.quanebex.matrix;

public final class TimeConstants {
    public static long millisPerTick = 50L;
    public static long shortDelayMillis = 100L;
    public static long mediumDelayMillis = 150L;
    public static long longDelayMillis = 200L;
    public static long extraLongDelayMillis = 250L;
    public static long halfSecondMillis = 500L;
    public static long oneSecondMillis = 1_000L;

    public static long toMillis(int ticks) {
        // Ticks widen to long before multiplying, so 20 ticks gives 1000 ms at the default rate.
        return ticks * millisPerTick;
    }
}
