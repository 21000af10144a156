package me.quanebex.matrix;

public final class Clock {

    /**
     * Get current time
     * @return time
     */
    public static long now(){
        return System.currentTimeMillis();
    }

}
