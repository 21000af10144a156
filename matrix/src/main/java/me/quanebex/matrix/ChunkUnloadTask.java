/*
 * Records when each chunk was last touched. Every 40 ticks, after a 20-tick delay, it drops chunks
 * that are unloaded or that have not been touched for more than 30 seconds. isFresh reports
 * whether a chunk was touched within a given number of milliseconds. The timer starts in the
 * constructor, so creating an instance schedules it.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class ChunkUnloadTask
  extends BukkitRunnable
{
  /**
   * A concurrent map lets entries be added while run() iterates without a
   * ConcurrentModificationException.
   */
  private Map<Chunk, Long> chunkTimes = new ConcurrentHashMap<Chunk, Long>();
  
  public boolean isFresh(Chunk chunk, long fresness)
  {
    boolean flag = Intrinsics.c();
    boolean contains = this.chunkTimes.containsKey(chunk);
    if (flag) {
      return contains;
    }
    if (!contains) {
      return false;
    }
    // Example: a chunk touched 500 ms ago with fresness 1000 gives true, and a chunk that is not
    // tracked gives false.
    return System.currentTimeMillis() - this.chunkTimes.get(chunk).longValue() <= fresness;
  }
  
  public ChunkUnloadTask()
  {
    runTaskTimer(Matrix.getInstance(), 20L, 40L);
  }
  
  public void touch(Chunk chunk)
  {
    this.chunkTimes.put(chunk, Long.valueOf(System.currentTimeMillis()));
  }
  
  public void run()
  {
    boolean flag = Intrinsics.c();
    List<Chunk> expired = new ArrayList<Chunk>();
    for (Map.Entry<Chunk, Long> entry : this.chunkTimes.entrySet())
    {
      Chunk chunk = entry.getKey();
      Long time = entry.getValue();
      // Forget chunks that are unloaded or were not touched within the last 30 seconds
      if ((!chunk.isLoaded() || System.currentTimeMillis() - time.longValue() > 30000L) && !flag) {
        expired.add(chunk);
      }
      if (flag) {
        break;
      }
    }
    for (Chunk chunk : expired)
    {
      this.chunkTimes.remove(chunk);
      if (flag) {
        break;
      }
    }
  }
}
