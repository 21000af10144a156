package me.quanebex.matrix;

public final class DelayConstants {
    // Delay steps; scaleDelay uses baseDelay as its unit
    public static long baseDelay = 50, delay100 = 100, delay150 = 150, delay200 = 200,
            delay250 = 250, delay500 = 500, delay1000 = 1000;

    /**
     * factor is widened to long before multiplying, so it cannot overflow int. For example, factor
     * 3 gives 150 while baseDelay is 50.
     */
    public static long scaleDelay(int factor) {
        return factor * baseDelay;
    }
}
