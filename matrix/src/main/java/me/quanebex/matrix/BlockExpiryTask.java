package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.Flags;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Maps blocks to the time they were added and runs as an asynchronous repeating task, started by
 * the constructor, that purges aged entries. addBlock, removeBlock and isTracked share the
 * concurrent map with run. The first run comes after 20 ticks, then one every 2 ticks.
 */
public class BlockExpiryTask extends BukkitRunnable {
    private Map<Block, Long> blockTimes;

    public void addBlock(Block block) {
        // Adding a block that is already tracked overwrites its time and restarts its age.
        this.blockTimes.put(block, System.currentTimeMillis());
    }

    public void removeBlock(Block block) {
        this.blockTimes.remove(block);
    }

    public boolean isTracked(Block block) {
        return this.blockTimes.containsKey(block);
    }

    @Override
    public void run() {
        boolean normal = Flags.getFlags() != 0;
        Iterator iterator = this.blockTimes.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Block, Long> entry = (Map.Entry<Block, Long>) iterator.next();
            Long time = entry.getValue();
            // blocks tracked for at most one second are kept
            if (normal && System.currentTimeMillis() - time <= 1000L) {
                continue;
            }

            // Removing through the map during iteration is allowed, because ConcurrentHashMap
            // iterators are weakly consistent and do not throw ConcurrentModificationException.
            this.blockTimes.remove(entry.getKey());

            if (!normal) {
                break;
            }
        }
    }

    public BlockExpiryTask() {
        this.blockTimes = new ConcurrentHashMap();
        this.runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 2L);
    }
}
