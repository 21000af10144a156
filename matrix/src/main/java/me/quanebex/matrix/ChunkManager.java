package me.quanebex.matrix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Location;

/**
 * When each chunk was last loaded: the movement checks go easy on a player whose ground has just been loaded.
 */
public class ChunkManager {
    private final Map<String, Long> loadTimes = new ConcurrentHashMap<>();

    public void loadChunk(Chunk chunk) {
        loadTimes.put(key(chunk.getWorld().getName(), chunk.getX(), chunk.getZ()), TimeUtil.now());
    }

    /** The location's chunk was loaded less than the given milliseconds ago. */
    public boolean isRecentlyLoaded(Location location, long window) {
        Long time = loadTimes.get(key(location.getWorld().getName(), location.getBlockX() >> 4, location.getBlockZ() >> 4));
        return time != null && TimeUtil.now() - time < window;
    }

    /** The chunk was loaded less than the given milliseconds ago. */
    public boolean isRecentlyLoaded(Chunk chunk, long window) {
        Long time = loadTimes.get(key(chunk.getWorld().getName(), chunk.getX(), chunk.getZ()));
        return time != null && TimeUtil.now() - time < window;
    }

    private static String key(String world, int x, int z) {
        return world + ":" + x + ":" + z;
    }
}
