/*
 * Records when chunks were marked loaded and, from a repeating scheduler task, drops any entry
 * whose chunk has unloaded or whose mark is older than 30 seconds. Callers mark a chunk with
 * markLoaded, then ask isLoadedWithin whether that mark lies within a window in milliseconds. A
 * chunk with no entry answers false.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class ChunkUnloadTask extends BukkitRunnable {
    private Map<Chunk, Long> loadTimes;

    public ChunkUnloadTask() {
        loadTimes = new ConcurrentHashMap<>();
        // Construction schedules the task itself: the first run comes after 20 ticks, then one
        // every 40 ticks.
        runTaskTimer(Matrix.getInstance(), 20, 40);
    }

    public void markLoaded(Chunk c) {
        loadTimes.put(c, System.currentTimeMillis());
    }

    @Override
    public void run() {
        /*
        Drop chunks that are no longer loaded, and loaded chunks
        that were marked more than 30 seconds ago.
         */
        List<Chunk> newRegistry = new ArrayList<>();
        for (Map.Entry<Chunk, Long> entry : loadTimes.entrySet()) {
            Chunk c = entry.getKey();
            long time = entry.getValue();
            if (c.isLoaded() && System.currentTimeMillis() - time > 30000) {
                newRegistry.add(c);
            } else if (!c.isLoaded()) {
                newRegistry.add(c);
            }
        }
        for (Chunk c : newRegistry)
            loadTimes.remove(c);
    }

    public boolean isLoadedWithin(Chunk chunk, long time) {
        if (!loadTimes.containsKey(chunk)) return false;
        long l = loadTimes.get(chunk);
        return System.currentTimeMillis() - l <= time;
    }
}
