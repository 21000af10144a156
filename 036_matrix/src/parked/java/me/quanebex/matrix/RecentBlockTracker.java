/*
 * Remembers blocks marked within about the last second. mark stamps a block with the current time,
 * isRecent checks presence, and a sweep drops entries older than 1000 ms.
 */
package me.quanebex.matrix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class RecentBlockTracker extends BukkitRunnable {

    private Map<Block, Long> recentBlocks = new ConcurrentHashMap<>();

    public boolean isRecent(Block block) {
        return this.recentBlocks.containsKey(block);
    }

    public void mark(Block block) {
        this.recentBlocks.put(block, System.currentTimeMillis());
    }

    public void forget(Block block) {
        this.recentBlocks.remove(block);
    }

    @Override
    public void run() {
        for (Map.Entry<Block, Long> entry : this.recentBlocks.entrySet()) {
            if (System.currentTimeMillis() - entry.getValue() > 1000) {
                this.recentBlocks.remove(entry.getKey());
            }
        }
    }

    public RecentBlockTracker() {
        // Scheduling happens on construction: first sweep after 20 ticks, then every 2 ticks, off
        // the main thread, which the concurrent map allows alongside marks.
        runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 2L);
    }
}
