/*
 * Periodically lowers each tracked player's violation levels and refreshes which threshold each
 * level has reached. The run walks the manager's player data map. For every check entry in a
 * player's violation data, it decays the level by that check's decay amount. It then compares the
 * decayed value with the check's threshold keys and stores the match, or 0.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class ExpiryTask extends BukkitRunnable {
   private PlayerDataManager manager;

   public ExpiryTask(PlayerDataManager manager) {
      this.manager = manager;
   }

   @Override
   public void run() {
      boolean flag = Check.flag();
      Iterator dataIterator = this.manager.getDataMap().values().iterator();

      while (dataIterator.hasNext()) {
         Iterator entries = ((PlayerData) dataIterator.next()).getViolationData().getLevels().entrySet().iterator();

         while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            ((ViolationLevel) entry.getValue()).decay(((Check) entry.getKey()).getDecay());
            ViolationLevel level = (ViolationLevel) entry.getValue();
            int current = level.getLevel();
            boolean reached = false;
            Iterator thresholds = ((Check) entry.getKey()).getThresholds().entrySet().iterator();
            if (!flag) {
               continue;
            }

            // Records each threshold the level has reached, or 0 if none is reached.
            while (thresholds.hasNext()) {
               Map.Entry threshold = (Map.Entry) thresholds.next();
               if (current >= (Integer) threshold.getKey()) {
                  // When several thresholds are met, each call overwrites the previous one, so the
                  // stored value is the last matching key in the map's iteration order. For
                  // example, level 12 with keys 5 then 10 leaves 10.
                  level.setReachedThreshold((Integer) threshold.getKey());
                  reached = true;
               }
            }

            if (!reached) {
               level.setReachedThreshold(0);
            }
         }
      }
   }
}
