/*
 * Remembers blocks briefly: track stamps a block with the current time, and a repeating async task
 * drops entries older than 1.3 seconds.
 */
package me.quanebex.matrix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockTimeTracker extends BukkitRunnable {

    //方块时间记录
    private Map<Block, Long> blockTimes = new ConcurrentHashMap<>();

    public BlockTimeTracker() {
        // Creating the tracker schedules it: first run after 20 ticks, then every 2 ticks, off the
        // main thread.
        this.runTaskTimerAsynchronously(
                Matrix.getInstance(),
                20, //延迟
                2 //异步时间循环
        );
    }

    public boolean isTracked(Block b) {
        return blockTimes.containsKey(b);
    }

    public void track(Block b) {
        blockTimes.put(b, System.currentTimeMillis());
    }

    public void untrack(Block b) {
        blockTimes.remove(b);
    }

    public void run() {
        //移除超时的方块
        for (Map.Entry<Block, Long> entry : blockTimes.entrySet()) {
            // Example: a block tracked at t=1000 ms is removed at the first run after t=2300 ms;
            // removing while iterating is allowed on a ConcurrentHashMap.
            if (System.currentTimeMillis() - entry.getValue() > 1300) { //1.3s
                blockTimes.remove(entry.getKey());
            }
        }
    }

}
