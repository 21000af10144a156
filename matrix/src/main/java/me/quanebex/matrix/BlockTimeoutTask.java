/*
 * Records when blocks were tracked and prunes them from a repeating asynchronous task that the
 * constructor starts, so callers only track, untrack or query blocks.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockTimeoutTask extends BukkitRunnable {

    private Map<Block, Long> blockTimes;

    public BlockTimeoutTask() {
        // A concurrent map is used because run iterates and removes entries off the main thread
        // while the other methods may be called elsewhere, and removing during its iteration does
        // not throw.
        blockTimes = new ConcurrentHashMap<>();
        runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 2L);
    }

    public void trackBlock(Block block) {
        blockTimes.put(block, System.currentTimeMillis());
    }

    public void removeBlock(Block block){
        blockTimes.remove(block);
    }

    @Override
    public void run() {
        String key = MatrixUtils.getMarker();
        Iterator<Map.Entry<Block, Long>> iterator = blockTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Block, Long> entry = iterator.next();
            // A non-null marker removes the first entry visited and ends the pass. Otherwise an
            // entry tracked at 1000 ms goes at 2400 ms, since 1400 > 1300.
            boolean equalsCondition = key != null;
            // Blocks tracked for longer than 1300 ms are dropped
            if (equalsCondition || System.currentTimeMillis() - entry.getValue() > 1300L) {
                blockTimes.remove(entry.getKey());
            }
            if (key != null) break;
        }
    }

    public boolean isTracked(Block block) {
        return blockTimes.containsKey(block);
    }
}
