package me.quanebex.matrix;

import org.bukkit.entity.Player;

/**
 * A player's latency in milliseconds, as the server's player object keeps it.
 */
public class PingUtil {
    public static int getPing(Player player) {
        try {
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            return handle.getClass().getField("ping").getInt(handle);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
