/*
 * Keeps a concurrent map from blocks to the millisecond time they were marked, and an asynchronous
 * timer sweeps it to drop marks older than 1300 ms. Callers mark, test with contains, or unmark
 * blocks between sweeps.
 */
package me.quanebex.matrix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockCooldownTask extends BukkitRunnable {
    private Map<Block,Long> timestamps = new ConcurrentHashMap<>();

    public BlockCooldownTask() {
        // Scheduling starts inside the constructor, so the Matrix instance must already exist; the
        // first sweep runs after 20 ticks, then one every 2 ticks.
        runTaskTimerAsynchronously(Matrix.getInstance(), 20, 2);
    }

    public void mark(Block block) {
        timestamps.put(block,System.currentTimeMillis());
    }

    public boolean contains(Block block) {
        return timestamps.containsKey(block);
    }

    public void unmark(Block block) {
        timestamps.remove(block);
    }

    @Override
    public void run() {
        // Forget blocks marked more than 1300 ms ago
        for(Map.Entry<Block,Long> entry : timestamps.entrySet()) {
            // Marked at 10000 and checked at 11301 gives 1301 > 1300, so it is removed; at 11300
            // it stays.
            if(System.currentTimeMillis() - entry.getValue() > 1300) timestamps.remove(entry.getKey());
        }
    }
}
