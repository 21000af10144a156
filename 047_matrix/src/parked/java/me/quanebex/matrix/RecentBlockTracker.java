/*
 * Remembers blocks with the time they were marked, in a concurrent map written by callers and
 * pruned by an asynchronous repeating task. The constructor starts that task after 20 ticks,
 * repeating every 2 ticks, and run drops entries older than one second.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class RecentBlockTracker extends BukkitRunnable {
    private Map<Block, Long> recentBlocks;

    @Override
    public void run() {
        final GuardElement[] flow = ArrayProvider.current();
        final Iterator<Map.Entry<Block, Long>> iterator = this.recentBlocks.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<Block, Long> entry = iterator.next();
            // A non-null result from current() ends the pass at the first entry without removing
            // anything.
            if (flow == null) {
                // An entry marked exactly 1000 ms ago stays; at 1001 ms it is removed.
                if (System.currentTimeMillis() - entry.getValue() <= 1000L) {
                    continue;
                }
                // Removing through the map mid-iteration works because ConcurrentHashMap iterators
                // tolerate concurrent changes.
                this.recentBlocks.remove(entry.getKey());
            }
            if (flow != null) {
                break;
            }
        }
    }
    
    public boolean isRecent(final Block block) {
        return this.recentBlocks.containsKey(block);
    }
    
    public void markRecent(final Block block) {
        this.recentBlocks.put(block, System.currentTimeMillis());
    }
    
    public void clearRecent(final Block block) {
        this.recentBlocks.remove(block);
    }
    
    public RecentBlockTracker() {
        this.recentBlocks=new ConcurrentHashMap<Block,Long>();
        this.runTaskTimerAsynchronously(Matrix.getInstance(),20L,2L);
    }
}
