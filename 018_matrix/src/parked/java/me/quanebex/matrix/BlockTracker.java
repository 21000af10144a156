/*
 * Keeps each tracked block in a concurrent map with the time it was last tracked. A repeating
 * asynchronous task drops every entry once it is more than 1300 ms old, so isTracked reports only
 * recent blocks.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * 方块痕迹追踪器
 */
public class BlockTracker extends BukkitRunnable {
    private Map<Block, Long> blockTimes = new ConcurrentHashMap<>();

    public BlockTracker() {
        // Starts itself on construction: the first run comes after 20 ticks, then one every 2
        // ticks off the main thread, so the map is shared across threads.
        runTaskTimerAsynchronously(Matrix.getInstance(),20,2);
    }

    public void track(Block block) {
        // Tracking a block again overwrites its timestamp and restarts its 1300 ms window.
        blockTimes.put(block,System.currentTimeMillis());
    }

    public boolean isTracked(Block block) {
        return blockTimes.containsKey(block);
    }

    public void untrack(Block block) {
        blockTimes.remove(block);
    }

    @Override
    public void run() {
        for (Iterator<Map.Entry<Block, Long>> iterator = blockTimes.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Block, Long> entry = iterator.next();
            if(System.currentTimeMillis() - entry.getValue() > 1300) {
                // A block tracked at time t is removed on the first run after t+1300 ms. Removing
                // through the map while iterating does not throw, because ConcurrentHashMap
                // iterators are weakly consistent.
                blockTimes.remove(entry.getKey());
            }
        }
    }
}
