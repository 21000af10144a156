package me.quanebex.matrix;

import org.bukkit.Bukkit;

/**
 * Which thread the code runs on.
 */
public class ThreadUtil {
    /** Off the server's main thread, where the world must not be read. */
    public static boolean isAsync() {
        return !Bukkit.isPrimaryThread();
    }
}
