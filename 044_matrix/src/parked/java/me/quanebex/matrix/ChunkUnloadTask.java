/*
 * Keeps a last-seen time in milliseconds for each tracked chunk and prunes it from a repeating
 * scheduler task. track() stamps a chunk, isStale() reads the stamp, and run() drops entries whose
 * chunk is no longer loaded or whose stamp is older than DELAY.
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
    private static long DELAY = 30000;

    private Map<Chunk,Long> lastSeen = new ConcurrentHashMap<>();

    public ChunkUnloadTask() {
        // Each instance schedules itself on construction: first run after 20 ticks, then every 40
        // ticks.
        this.runTaskTimer(Matrix.getInstance(),20,40);
    }

    public void track(Chunk chunk) {
        lastSeen.put(chunk,System.currentTimeMillis());
    }

    public boolean isStale(Chunk chunk, long ms) {
        // Returns true only when the stamp is at most ms old; an untracked chunk gives false.
        if(!lastSeen.containsKey(chunk)) return false;
        else return (System.currentTimeMillis() - lastSeen.get(chunk)) <= ms;
    }

    @Override
    public void run() {
        List<Chunk> toRemove = new ArrayList<>();
        for (Map.Entry<Chunk, Long> chunkLongEntry : lastSeen.entrySet()) {
            Chunk c = chunkLongEntry.getKey();
            Long seen = chunkLongEntry.getValue();

            if(!c.isLoaded()) {
                toRemove.add(c);
                continue;
            }

            if((System.currentTimeMillis()-seen) > DELAY) {
                toRemove.add(c);
            }
        }

        // Removals are gathered during the scan and applied only after it finishes.
        for (Chunk chunk : toRemove) {
            lastSeen.remove(chunk);
        }
    }
}
