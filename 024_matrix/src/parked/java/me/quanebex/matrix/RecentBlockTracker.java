/*
 * Remembers recently touched blocks by mapping each Block to the time of its last track call, and
 * answers isTracked from that map. The constructor schedules the object as an asynchronous
 * repeating task, first after 20 ticks and then every 2 ticks. When Region.flag() is nonzero, run
 * evicts entries older than one second. A ConcurrentHashMap holds the times because the timer
 * thread removes entries while other threads may track and untrack.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class RecentBlockTracker extends BukkitRunnable {
    private Map<Block, Long> lastSeen;

    public boolean isTracked(Block block) {
        return this.lastSeen.containsKey(block);
    }

    public RecentBlockTracker() {
        this.lastSeen = new ConcurrentHashMap<>();
        // Each new instance starts its own timer as soon as it is built, so Matrix.getInstance()
        // must already be available.
        this.runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 2L);
    }

    public void untrack(Block block) {
        this.lastSeen.remove(block);
    }

    @Override
    public void run() {
        int flag = Region.flag();
        Iterator iterator = this.lastSeen.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // With Region.flag() at 0, the sweep stops at the first entry and removes nothing.
            if (flag == 0) {
                break;
            }

            // Drop blocks not refreshed within the last second
            if (System.currentTimeMillis() - (Long) entry.getValue() > 1000L) {
                // Removing through the map during iteration does not throw, because
                // ConcurrentHashMap iterators are weakly consistent.
                this.lastSeen.remove(entry.getKey());
            }
        }
    }

    public void track(Block block) {
        // Tracking again overwrites the timestamp, so the block stays for another second.
        this.lastSeen.put(block, System.currentTimeMillis());
    }
}
