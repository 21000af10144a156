package me.quanebex.matrix;

/**
 * A switch the checks ask about, kept as CheckRegistry keeps its own: one flag, read as enabled or as disabled. It
 * starts off.
 */
public class CheckUtil {
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !enabled;
    }
}
