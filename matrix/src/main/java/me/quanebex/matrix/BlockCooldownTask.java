/*
 * Records when each block was tracked in a concurrent map. A repeating asynchronous Bukkit task
 * drops entries older than 1300 ms, so isTracked tells whether a block was marked recently. forget
 * removes a block early.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockCooldownTask extends BukkitRunnable
{
    private Map<Block, Long> blocks;
    
    public BlockCooldownTask() {
        this.blocks = new ConcurrentHashMap<Block, Long>();
        // The object schedules itself on construction: first run after 20 ticks, then every 2
        // ticks off the main thread, so the map is used from more than one thread.
        this.runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 2L);
    }
    
    public void track(final Block block) {
        this.blocks.put(block, System.currentTimeMillis());
    }
    
    public void forget(final Block block) {
        this.blocks.remove(block);
    }
    
    public boolean isTracked(final Block block) {
        return this.blocks.containsKey(block);
    }
    
    // Drops blocks that have been tracked for more than 1300 ms.
    @Override
    public void run() {
        final Iterator<Map.Entry<Block, Long>> iterator = this.blocks.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<Block, Long> entry = iterator.next();
            try {
                // Example: a block tracked at 1000 ms is kept at 2300 (exactly 1300 elapsed) and
                // removed by the first run after that. Removing during iteration is allowed by
                // ConcurrentHashMap.
                if (System.currentTimeMillis() - entry.getValue() > 1300L) {
                    this.blocks.remove(entry.getKey());
                }
            }
            catch (RuntimeException ex) {
                throw passThrough(ex);
            }
        }
    }
    
    private static RuntimeException passThrough(final RuntimeException ex) {
        return ex;
    }
}
