/*
 * Holds millisecond delay values and converts server ticks to milliseconds at 50 ms per tick. The
 * fields are public and not final, so reassigning millisPerTick also changes ticksToMillis.
 */
package me.quanebex.matrix;

public final class TimeConstants {

    public static long millisPerTick = 50L;

    // 常用时间单位
    public static long fastDelay = 100L;

    public static long shortDelay = 150L;

    public static long mediumDelay = 200L;

    public static long quarterSecondDelay = 250L;

    public static long halfSecondDelay = 500L;

    public static long secondDelay = 1000L;

    public static long ticksToMillis(int ticks) {
        // The int is widened to long for the multiplication, so 20 ticks gives 1000 ms.
        return ticks * millisPerTick;
    }
}
