/*
 * Remembers when each chunk was last passed to touch. Every 40 ticks, after a 20-tick delay, it
 * runs on the main thread and drops entries whose chunk is unloaded or older than 30 seconds.
 * isRecentlyTouched compares the stored time with a caller's window.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class ChunkLoadCache extends BukkitRunnable {

    private Map<Chunk, Long> loadTimes = new ConcurrentHashMap<>();

    public ChunkLoadCache() {
        runTaskTimer(Matrix.getInstance(), 20, 40);
    }

    @Override
    public void run() {
        // Removals are gathered first and applied after the scan.
        List<Chunk> toRemove = new ArrayList<>();

        for (Iterator<Map.Entry<Chunk, Long>> iterator = loadTimes.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Chunk, Long> entry = iterator.next();

            Chunk chunk = entry.getKey();
            Long time = entry.getValue();

            if (!chunk.isLoaded()) {
                toRemove.add(chunk);
                continue;
            }

            if (System.currentTimeMillis() - time > 1000 * 30) {
                toRemove.add(chunk);
            }
        }

        for (Iterator<Chunk> iterator = toRemove.iterator(); iterator.hasNext(); ) {
            Chunk chunk = iterator.next();
            loadTimes.remove(chunk);
        }
    }

    public boolean isRecentlyTouched(Chunk chunk, long ms) {
        if (!loadTimes.containsKey(chunk))
            return false;

        // An age equal to ms still counts: touched 500 ms ago with ms = 1000 gives true.
        if (System.currentTimeMillis() - loadTimes.get(chunk) > ms)
            return false;

        return true;
    }

    public void touch(Chunk chunk) {
        loadTimes.put(chunk, System.currentTimeMillis());
    }
}
