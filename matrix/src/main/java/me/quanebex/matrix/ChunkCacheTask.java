/*
 * Keeps the last-touch time for each chunk. touchChunk records the current time, and isRecent
 * tests a chunk's age against a caller's timeout. The task schedules itself in its constructor and
 * prunes entries that are unloaded or older than 30 seconds. Pruning collects the keys first and
 * removes them after the scan.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class ChunkCacheTask extends BukkitRunnable {
    private Map<Chunk, Long> chunkTimestamps = new ConcurrentHashMap<>();

    public boolean isRecent(Chunk chunk, long timeout) {
        if (!chunkTimestamps.containsKey(chunk))
            return false;
        // Example: a chunk touched 3000 ms ago with a timeout of 5000 gives true; an untouched or
        // pruned chunk gives false.
        long delta = System.currentTimeMillis() - chunkTimestamps.get(chunk);
        return delta <= timeout;
    }

    public ChunkCacheTask() {
        // Starts the timer on construction: the first run comes after 20 ticks, then one every 40.
        runTaskTimer(Matrix.getInstance(), 20L, 40L);
    }

    @Override
    public void run() {
        List<Chunk> invalidChunks = new ArrayList<>();
        for (Iterator<Map.Entry<Chunk, Long>> iterator = chunkTimestamps.entrySet().iterator(); iterator.hasNext();) {
            final Map.Entry<Chunk, Long> entry = iterator.next();

            Chunk chunk = entry.getKey();
            long timestamp = entry.getValue();

            // drop unloaded chunks and entries older than 30 seconds
            if (!chunk.isLoaded() || System.currentTimeMillis() - timestamp > 30000L)
                invalidChunks.add(chunk);

        }
        for (Iterator<Chunk> iterator = invalidChunks.iterator(); iterator.hasNext();) {
            final Chunk chunk = iterator.next();
            chunkTimestamps.remove(chunk);
        }

    }

    public void touchChunk(Chunk chunk) {
        chunkTimestamps.put(chunk, System.currentTimeMillis());
    }
}
