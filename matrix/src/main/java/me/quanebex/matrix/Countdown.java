/*
 * Keeps a per-chunk last-touch timestamp in a concurrent map, so touch and isFresh calls may
 * overlap with the scheduled pruning in run. Constructing an instance is enough to start the
 * repeating task on the Matrix plugin.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class Countdown extends BukkitRunnable {
    // 每40tick清理一次已卸载或超过30秒的chunk
    private Map<Chunk, Long> cache = new ConcurrentHashMap<>();

    public Countdown() {
        // First run after 20 ticks, then every 40; Matrix.getInstance() must already return the
        // plugin when this is constructed.
        this.runTaskTimer(Matrix.getInstance(), 20, 40);
    }

    public void touch(Chunk chunk) {
        // Overwrites any earlier timestamp, so a repeated touch restarts the chunk's 30-second
        // window.
        cache.put(chunk, System.currentTimeMillis());
    }

    @Override
    public void run() {
        // Chunks to drop are gathered during the scan and removed only afterwards.
        List<Chunk> s = new ArrayList<>();
        Iterator<Map.Entry<Chunk, Long>> iterator = cache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Chunk, Long> entry = iterator.next();
            Chunk chunk = entry.getKey();
            Long time = entry.getValue();
            boolean loaded = chunk.isLoaded();
            if (!loaded) {
                s.add(chunk);
            } else {
                long diff = System.currentTimeMillis() - time;
                // Strictly greater: a chunk touched exactly 30000 ms ago survives this pass.
                if (diff > 30000) {
                    s.add(chunk);
                }
            }
        }
        Iterator<Chunk> strings = s.iterator();
        while (strings.hasNext()) {
            Chunk next = strings.next();
            cache.remove(next);
        }
    }

    // 是否在millsec毫秒内被touch过
    public boolean isFresh(Chunk chunk, long millsec) {
        if (cache.containsKey(chunk)) {
            long diff = System.currentTimeMillis() - cache.get(chunk);
            // Inclusive: with millsec 500, a touch 500 ms ago counts as fresh and one 501 ms ago
            // does not.
            return diff <= millsec;
        } else {
            return false;
        }
    }
}
