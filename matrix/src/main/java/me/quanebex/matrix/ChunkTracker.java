/*
 * Records when each chunk was last marked and answers whether that mark is recent. mark stamps the
 * current time, and the constructor schedules run every 40 ticks after a 20-tick delay; run prunes
 * old or unloaded entries. wasMarkedWithin compares a mark's age with the caller's limit, or only
 * reports presence when Flags.getMask() is nonzero.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.Flags;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class ChunkTracker extends BukkitRunnable {
   private Map<Chunk, Long> lastSeen = new ConcurrentHashMap();

   // Drops chunks that are unloaded or were last marked more than 30 seconds ago.
   public void run() {
      int enabled = Flags.getFlags();
      List<Chunk> stale = new ArrayList();
      Iterator iterator = this.lastSeen.entrySet().iterator();

      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         Chunk chunk = (Chunk)entry.getKey();
         Long markedAt = (Long)entry.getValue();
         boolean loaded = chunk.isLoaded();
         // With flags at 0, only the first entry is checked; it is removed only if its chunk is
         // loaded, and the run ends there.
         if (enabled == 0) {
            if (loaded) {
               this.lastSeen.remove(chunk);
            }

            return;
         }

         if (!loaded) {
            stale.add(chunk);
            continue;
         }

         long age = System.currentTimeMillis() - markedAt;
         // Marked at 1000 ms and checked at 32000 ms: the age of 31000 exceeds 30000, so the chunk
         // is dropped.
         if (age > 30000L) {
            stale.add(chunk);
         }
      }

      iterator = stale.iterator();

      while (iterator.hasNext()) {
         Chunk chunk = (Chunk)iterator.next();
         this.lastSeen.remove(chunk);
      }

   }

   public void mark(Chunk chunk) {
      this.lastSeen.put(chunk, System.currentTimeMillis());
   }

   public boolean wasMarkedWithin(Chunk chunk, long maxAge) {
      int bypass = Flags.getMask();
      boolean tracked = this.lastSeen.containsKey(chunk);
      if (bypass != 0) {
         return tracked;
      }

      if (tracked) {
         // Marked 1500 ms ago with a maxAge of 2000 gives true; an age equal to maxAge also
         // counts.
         long age = System.currentTimeMillis() - this.lastSeen.get(chunk).longValue();
         return age <= maxAge;
      } else {
         return false;
      }
   }

   public ChunkTracker() {
      this.runTaskTimer(Matrix.getInstance(), 20L, 40L);
   }
}
