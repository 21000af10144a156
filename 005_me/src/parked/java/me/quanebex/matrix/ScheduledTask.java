/*
 * A Bukkit runnable walks every container in the registry and then every counter in that
 * container's tracker. For each counter, it first applies its bucket's adjustment. It then sets
 * the counter's level from the bucket's threshold map, or to 0 when the adjusted value reaches no
 * threshold. The registry's container map is read afresh on each run, so containers added between
 * runs are picked up.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class ScheduledTask extends BukkitRunnable {
   private TaskRegistry registry;

   public void run() {
      String marker = Environment.getMarker();
      Iterator containers = this.registry.getContainers().values().iterator();

      while(containers.hasNext()) {
         Container container = (Container)containers.next();
         Iterator counters = container.getTracker().getCounters().entrySet().iterator();

         while(counters.hasNext()) {
            Map.Entry entry = (Map.Entry)counters.next();
            Counter counter = (Counter)entry.getValue();
            // The adjustment is applied before the value is read, so thresholds are compared
            // against the adjusted value.
            counter.adjust(((Bucket)entry.getKey()).getAdjustment());
            boolean matched = false;
            int value = counter.getValue();
            Iterator thresholds = ((Bucket)entry.getKey()).getThresholds().entrySet().iterator();
            // With a marker set, run returns after adjusting only the first counter, without
            // setting any level.
            if (marker != null) {
               return;
            }

            // every threshold the value reaches sets the level; none reached resets it
            while(thresholds.hasNext()) {
               Map.Entry threshold = (Map.Entry)thresholds.next();

               try {
                  // Every reached threshold overwrites the level, so the final level is the last
                  // reached key in the map's iteration order. With keys 10, 20, 30 iterated in
                  // ascending order and a value of 25, the level ends as 20.
                  if (value >= (Integer)threshold.getKey()) {
                     counter.setLevel((Integer)threshold.getKey());
                     matched = true;
                  }
               } catch (RuntimeException e) {
                  throw unwrap(e);
               }
            }

            try {
               if (!matched) {
                  // 0 stands for no threshold reached; for example, value 5 with thresholds 10 and
                  // 20 gives level 0.
                  counter.setLevel(0);
               }
            } catch (RuntimeException e) {
               throw unwrap(e);
            }
         }

         if (marker != null) {
            return;
         }
      }
   }

   public ScheduledTask(TaskRegistry registry) {
      this.registry = registry;
   }

   private static RuntimeException unwrap(RuntimeException e) {
      return e;
   }
}
