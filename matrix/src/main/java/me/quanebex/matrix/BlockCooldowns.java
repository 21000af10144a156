/*
 * Tracks blocks marked within roughly the last 1.3 seconds. mark stamps a block with the current
 * time, isRecent checks whether it is still in the map, and forget removes it early. The
 * constructor schedules run asynchronously on the plugin instance, first after 20 ticks and then
 * every 2 ticks, to purge stale entries. The concurrent map lets that background sweep run at the
 * same time as callers.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockCooldowns extends BukkitRunnable {
    private Map<Block, Long> markedAt = new ConcurrentHashMap<>();

    public boolean isRecent(Block block) {
        return markedAt.containsKey(block);
    }

    public void mark(Block block) {
        markedAt.put(block, System.currentTimeMillis());
    }

    @Override
    public void run() {
        final Iterator<Map.Entry<Block, Long>> iterator = markedAt.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<Block, Long> next = iterator.next();

            // Entries older than 1300 ms are removed; removing through the map during iteration is
            // allowed because ConcurrentHashMap iterators are weakly consistent.
            if (System.currentTimeMillis() - next.getValue() > 1300) {
                markedAt.remove(next.getKey());
            }
        }
    }

    public void forget(Block block) {
        markedAt.remove(block);
    }

    public BlockCooldowns() {
        runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 2L);
    }
}
