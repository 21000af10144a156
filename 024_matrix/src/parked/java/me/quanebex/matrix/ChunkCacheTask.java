/*
 * Maps chunks to the time they were last recorded and prunes that map on a repeating scheduler
 * task, which the constructor starts. An entry is dropped once its chunk unloads or it is older
 * than 30 seconds. The concurrent map lets recordChunk and lookups run alongside the sweep.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class ChunkCacheTask extends BukkitRunnable {
   private Map<Chunk, Long> chunkTimestamps = new ConcurrentHashMap();

   public void recordChunk(Chunk chunk) {
      this.chunkTimestamps.put(chunk, System.currentTimeMillis());
   }
   
   // True when the chunk was recorded no more than threshold milliseconds ago.
   public boolean isChunkExpired(Chunk chunk, long threshold) {
      // An unrecorded chunk gives false, because containsKey is checked before get.
      return this.chunkTimestamps.containsKey(chunk) 
         && System.currentTimeMillis() - this.chunkTimestamps.get(chunk) <= threshold;
   }
   
   public ChunkCacheTask() {
      // The first run comes after 20 ticks, then one every 40 ticks; the Matrix plugin instance
      // must exist before construction.
      this.runTaskTimer(Matrix.getInstance(), 20L, 40L);
   }

   @Override
   public void run() {
      List<Chunk> expiredChunks = new ArrayList();
      Iterator entryIterator = this.chunkTimestamps.entrySet().iterator();

      while (entryIterator.hasNext()) {
         Map.Entry<Chunk, Long> entry = (Map.Entry) entryIterator.next();
         Chunk chunk = (Chunk) entry.getKey();
         Long timestamp = (Long) entry.getValue();
         // An entry recorded 31000 ms ago is removed, while one recorded exactly 30000 ms ago
         // stays.
         if (!chunk.isLoaded() || System.currentTimeMillis() - timestamp > 30000L) {
            expiredChunks.add(chunk);
         }
      }

      // Removal runs after the walk, from the collected list, not through the entry iterator.
      expiredChunks.forEach(this.chunkTimestamps::remove);
   }
}
