package me.quanebex.matrix;

/**
 * Whether the checks are paused; the dig checks do not flag while they are. They start unpaused.
 */
public class Toggles {
    private static boolean paused;

    public static boolean isPaused() {
        return paused;
    }
}
