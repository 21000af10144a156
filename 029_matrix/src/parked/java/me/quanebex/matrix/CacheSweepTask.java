/*
 * Sweeps each player's violation records. It lowers each level by its check type's decay, then
 * records which of that check's action thresholds the lowered level still meets, and resets the
 * mark to 0 when none is met.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class CacheSweepTask extends BukkitRunnable {
   private DataManager dataManager;

   public CacheSweepTask(DataManager dataManager) {
      super();
      this.dataManager = dataManager;
   }

   @Override
   public void run() {
      String token = CheckType.controlToken();
      Iterator playerIterator = this.dataManager.getPlayerDataMap().values().iterator();

      while (playerIterator.hasNext()) {
         Iterator violationIterator = ((PlayerData) playerIterator.next()).getViolationTracker().getViolations().entrySet().iterator();

         while (violationIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) violationIterator.next();
            ViolationData data = (ViolationData) entry.getValue();
            // Decay runs before the threshold scan, so thresholds are tested against the already
            // lowered level.
            data.decay(((CheckType) entry.getKey()).getDecay());
            int level = data.getLevel();
            boolean reached = false;
            Iterator thresholdIterator = ((CheckType) entry.getKey()).getActions().entrySet().iterator();

            // remember every threshold the current level has reached
            while (thresholdIterator.hasNext()) {
               Map.Entry threshold = (Map.Entry) thresholdIterator.next();
               if (token == null) {
                  break;
               }

               // Each met threshold overwrites the previous one, so the mark left is the last met
               // key in the actions map's iteration order; e.g. level 7 with thresholds 5 and 10
               // sets 5 only.
               if (level >= (Integer) threshold.getKey()) {
                  data.setReachedThreshold((Integer) threshold.getKey());
                  reached = true;
               }
            }

            if (token != null && !reached) {
               data.setReachedThreshold(0);
            }
         }
      }
   }
}
