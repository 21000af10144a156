/*
 * Records when chunks were loaded and answers whether a chunk was loaded within a given number of
 * milliseconds. The constructor starts a repeating task that drops entries whose chunk is no
 * longer loaded or older than 30 seconds. After that a chunk counts as not loaded until markLoaded
 * is called for it again.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class ChunkTracker extends BukkitRunnable {

    private Map<Chunk, Long> loadTimes = new ConcurrentHashMap<>();

    public ChunkTracker() {
        // First run comes after 20 ticks, then it repeats every 40 ticks.
        runTaskTimer(Matrix.getInstance(), 20L, 40L);
    }

    public void markLoaded(Chunk chunk) {
        loadTimes.put(chunk, System.currentTimeMillis());
    }

    public boolean isLoadedWithin(Chunk chunk, long millis) {
        if (!loadTimes.containsKey(chunk)) return false;
        // Elapsed time since the recorded load: loaded at 1000 and now 1500 gives 500, so millis
        // of 500 or more returns true.
        long t = System.currentTimeMillis() - loadTimes.get(chunk);
        return t <= millis;
    }

    @Override
    public void run() {
        List<Chunk> toRemove = new ArrayList<>();

        for (Map.Entry<Chunk, Long> entry : loadTimes.entrySet()) {
            Chunk chunk = entry.getKey();
            Long time = entry.getValue();

            if (!chunk.isLoaded() || System.currentTimeMillis() - time > 30_000) {  // 30 sec expiry
                toRemove.add(chunk);
            }
        }

        for (Chunk c : toRemove) loadTimes.remove(c);
    }
}
