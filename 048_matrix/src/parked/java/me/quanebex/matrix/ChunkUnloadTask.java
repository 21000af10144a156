/*
 * Tracks when chunks were last touched and forgets stale ones on a timer. touch stamps a chunk
 * with the current time. The constructor starts the task itself, running every 40 ticks after a
 * 20-tick delay and dropping chunks that are unloaded or untouched for over 30 seconds.
 * isOlderThan returns true only for a recorded chunk stamped at most maxAge milliseconds ago.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class ChunkUnloadTask extends BukkitRunnable {
    /**
     * A concurrent map lets touch write while run iterates without a
     * ConcurrentModificationException.
     */
    private Map<Chunk, Long> lastSeen = new ConcurrentHashMap<>();

    public ChunkUnloadTask() {
        // runs every 2 sec , 1 sec initial delay
        this.runTaskTimer(Matrix.getInstance(), 20, 20 * 2);
    }

    public void touch(Chunk chunk) {
        lastSeen.put(chunk, System.currentTimeMillis());
    }

    @Override
    public void run() {
        List<Chunk> unloadList = new ArrayList<>();

        for (Map.Entry<Chunk, Long> entry : lastSeen.entrySet()) {
            Chunk chunk = entry.getKey();
            Long last = entry.getValue();
            //区块未加载，我们认为当前区块不再处于监听状态，将从列表中移除
            if (!chunk.isLoaded()) {
                unloadList.add(chunk);
                continue;
            }

            long diff = System.currentTimeMillis() - last;

            // A chunk stamped at 0 and checked at 30,000 ms stays; at 30,001 ms it is removed.
            if (diff > 30_000) {
                unloadList.add(chunk);
            }
        }

        for (Chunk chunk: unloadList) {
            lastSeen.remove(chunk);
        }
    }

    public boolean isOlderThan(Chunk chunk, long maxAge) {
        // 未记录的区块，直接return false
        if (!lastSeen.containsKey(chunk)) {
            return false;
        }
        // 在 maxAge 以内记录过的区块返回 true
        return System.currentTimeMillis() - lastSeen.get(chunk) <= maxAge;
    }
}
