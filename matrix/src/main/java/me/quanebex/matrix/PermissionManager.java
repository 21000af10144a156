package me.quanebex.matrix;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * The players' permission caches, one PermissionCache per player.
 */
public class PermissionManager {
    private final Map<UUID, PermissionCache> caches = new ConcurrentHashMap<>();

    /** Drops what the player's cache holds: his permissions are read from the server again. */
    public void reload(Player player) {
        caches.put(player.getUniqueId(), new PermissionCache(player.getUniqueId()));
    }
}
