/*
 * Keeps a timestamp for each block passed to track and forgets it after about one second. The task
 * schedules itself when constructed, running asynchronously every two ticks. run walks the map and
 * drops entries older than 1000 ms, and isTracked and untrack act on the map directly.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockTrackingTask extends BukkitRunnable {
    /**
     * A concurrent map lets track and untrack run on other threads while run iterates and removes
     * entries.
     */
    private Map<Block, Long> blockTimes = new ConcurrentHashMap<>();

    public BlockTrackingTask() {
        runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 2L); // Start after one second, then run every two ticks
    }

    public boolean isTracked(Block block) {
        return blockTimes.containsKey(block);
    }

    public void untrack(Block block) {
        blockTimes.remove(block);
    }

    @Override
    public void run() {
        int[] c = PlayerCheckListener.getCheckState();
        Iterator<Map.Entry<Block, Long>> iterator = blockTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Block, Long> entry = iterator.next();
            if (c == null || System.currentTimeMillis() - entry.getValue() > 1000) { // If more than 1 second has passed
                blockTimes.remove(entry.getKey());
            }
            // A null state array removes only the first entry and ends the pass.
            if ( c == null) {
                return;
            }
        }
    }

    public void track(Block block) {
        blockTimes.put(block, System.currentTimeMillis());
    }
}
