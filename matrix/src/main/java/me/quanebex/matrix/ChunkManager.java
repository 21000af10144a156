package me.quanebex.matrix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;

/**
 * When each chunk was last loaded: the movement checks go easy on a player whose ground has just been loaded.
 */
public class ChunkManager {
    private final Map<String, Long> loadTimes = new ConcurrentHashMap<>();

    public void loadChunk(Chunk chunk) {
        loadTimes.put(key(chunk.getWorld().getName(), chunk.getX(), chunk.getZ()), TimeUtil.now());
    }

    private static String key(String world, int x, int z) {
        return world + ":" + x + ":" + z;
    }
}
