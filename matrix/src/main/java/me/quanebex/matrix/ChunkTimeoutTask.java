/*
 * Remembers when each chunk was last recorded and lets callers ask whether that was recent. The
 * constructor starts a repeating task, first after 20 ticks and then every 40. That task forgets
 * chunks that are unloaded or were recorded more than 30 seconds ago, so a chunk must be recorded
 * again to stay tracked.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class ChunkTimeoutTask extends BukkitRunnable {

    private Map<Chunk, Long> chunkTimes = new ConcurrentHashMap<>();

    public ChunkTimeoutTask() {
        runTaskTimer(Matrix.getInstance(), 20, 40);
    }

    // True while the chunk was recorded no more than millis ago
    public boolean isOlderThan(Chunk chunk, long millis) {
        long now = System.currentTimeMillis();
        if( !chunkTimes.containsKey(chunk) ) {
            return false;
        }

        // An age equal to millis still counts as recent. Recorded at 1000 with now at 1400 and
        // millis 400, the method returns true; with millis 399 it returns false.
        if( now - chunkTimes.get(chunk) > millis ) {
            return false;
        }

        return true;
    }


    @Override
    public void run() {
        List<Chunk> chunks = new ArrayList<Chunk>();
        for (Iterator<Map.Entry<Chunk, Long>> it = chunkTimes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Chunk, Long> e = it.next();
            Chunk chunk = e.getKey();
            Long time = e.getValue();
            // An unloaded chunk is dropped regardless of its age.
            boolean full = false;
            if( chunk.isLoaded() ) {
                long now = System.currentTimeMillis();
                if( now - time > 30000 ) {
                     full = true;
                }
            } else {
                full = true;
            }
            if( full ) {
                chunks.add(chunk);
            }
        }
        // Removal happens in a second pass over the collected chunks instead of during the entry
        // scan.
        for (Iterator<Chunk> it = chunks.iterator(); it.hasNext(); ) {
            Chunk c = it.next();
            chunkTimes.remove(c);
        }
    }

    /**
     * A repeat call overwrites the old time, restarting the chunk's 30-second window.
     */
    public void recordChunk(Chunk c) {
        chunkTimes.put(c, System.currentTimeMillis());
    }
}
