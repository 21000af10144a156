/*
 * Records when each chunk was last touched so callers can ask whether it was visited within a
 * given number of milliseconds. Building an instance schedules its own repeating cleanup on the
 * Matrix plugin, 20 ticks after creation and then every 40 ticks, which evicts stale entries.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class ChunkTracker extends BukkitRunnable {
    private Map<Chunk, Long> chunkTimes = new ConcurrentHashMap<>();
    public ChunkTracker() {
        this.runTaskTimer(Matrix.getInstance(), 20L, 40L);
    }

    public void touch(Chunk chunk) {
        chunkTimes.put(chunk, System.currentTimeMillis());
    }

    /**
     * Returns false for chunks never touched or already evicted; the window is inclusive, so a
     * chunk touched at 1000 ms is still recent at 1500 ms when recent is 500.
     */
    public boolean isRecent(Chunk chunk, long recent) {
        if (!chunkTimes.containsKey(chunk)) return false;
        long visitedAt = chunkTimes.get(chunk);
        long now = System.currentTimeMillis();
        return (now - visitedAt) <= recent;
    }

    @Override
    public void run() {
        List<Chunk> chunks = new ArrayList<>();
        for (Map.Entry<Chunk, Long> entry : chunkTimes.entrySet()) {
            Chunk chunk = entry.getKey();
            long date = entry.getValue();
            // Unloaded chunks are dropped at once, loaded ones after 30 seconds
            if (!chunk.isLoaded()) {
                chunks.add(chunk);
            } else {
                long now = System.currentTimeMillis();
                if ((now - date) > 30000L) {
                    chunks.add(chunk);
                }
            }
        }

        // Removals happen only after the scan has finished collecting them.
        for (Chunk chunk : chunks) {
            chunkTimes.remove(chunk);
        }
    }
}
