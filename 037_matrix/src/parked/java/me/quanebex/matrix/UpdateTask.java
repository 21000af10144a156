/*
 * A Bukkit task that, on each run, walks every player session's per-check counters. Each counter
 * is first updated with its check type's level. Its count is then replaced by the key of a
 * threshold it has reached, or reset to zero when it reaches none. Counters therefore hold either
 * zero or one of their check type's threshold keys between runs. The task shares the session map
 * with PlayerDataManager and changes the counters in place.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class UpdateTask extends BukkitRunnable {
   private PlayerDataManager manager;

   public UpdateTask(PlayerDataManager manager) {
      this.manager = manager;
   }

   public void run() {
      int[] flags = Flags.getFlags();
      Iterator sessions = this.manager.getSessions().values().iterator();

      while(sessions.hasNext()) {
         Iterator checks = ((PlayerSession)sessions.next()).getData().getChecks().entrySet().iterator();

         while(checks.hasNext()) {
            Map.Entry entry = (Map.Entry)checks.next();
            ((Counter)entry.getValue()).update(((CheckType)entry.getKey()).getLevel());
            // The count is read after update, so the threshold comparison sees this run's value.
            Counter counter = (Counter)entry.getValue();
            int count = counter.getCount();
            boolean matched = false;
            Iterator thresholds = ((CheckType)entry.getKey()).getThresholds().entrySet().iterator();
            if(flags == null) {
               break;
            }

            // every reached threshold overwrites the count, the last one wins
            while(thresholds.hasNext()) {
               Map.Entry threshold = (Map.Entry)thresholds.next();
               if(count >= ((Integer)threshold.getKey()).intValue()) {
                  // The count becomes the threshold key itself, not the threshold's mapped value.
                  counter.setCount((Integer)threshold.getKey());
                  matched = true;
               }
            }

            if(!matched) {
               // No threshold was reached, for example a count of 3 against thresholds 5 and 10,
               // so the counter starts again from zero.
               counter.setCount(0);
            }
         }

         if(flags == null) {
            return;
         }
      }

   }
}
