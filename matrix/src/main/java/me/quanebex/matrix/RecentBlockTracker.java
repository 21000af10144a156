/*
 * Remembers blocks for about a second after they are marked, and marking again refreshes the time.
 * The constructor starts run asynchronously every 2 ticks after a 20-tick delay, and each run
 * drops entries older than 1000 ms.
 */
package me.quanebex.matrix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class RecentBlockTracker extends BukkitRunnable {
    /**
     * A concurrent map, because the async timer removes entries while other threads mark, check or
     * forget blocks.
     */
    private Map<Block, Long> recentBlocks = new ConcurrentHashMap<>();

    public void markBlock(Block block) {
        recentBlocks.put(block, System.currentTimeMillis());
    }

    public boolean contains(Block block) {
        return recentBlocks.containsKey(block);
    }

    public void forget(Block block) {
        recentBlocks.remove(block);
    }

    public RecentBlockTracker() {
        runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 2L);
    }

    @Override
    public void run() {
        for (Map.Entry<Block, Long> entry : recentBlocks.entrySet()) {
            if (System.currentTimeMillis() - entry.getValue() > 1000L) {
                recentBlocks.remove(entry.getKey());
            }
        }
    }
}
