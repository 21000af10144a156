/*
 * Recomputes, for each cached player, which score threshold each rule state has reached. Each
 * state first gets its rule's settings reapplied. Its score is then compared with each key of the
 * rule's threshold map: the last key met or exceeded is stored, or 0 when none is met. A
 * FlowGuard.enabled() value of 0 ends the run inside the first rule entry, right after settings
 * are applied.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class ThresholdUpdateTask extends BukkitRunnable {
   private PlayerCacheListener cacheListener;

   public void run() {
      int enabled = FlowGuard.enabled();
      Iterator players = this.cacheListener.getCache().values().iterator();

      while (players.hasNext()) {
         Iterator entries = ((CachedPlayer)players.next()).getRuleBook().getStates().entrySet().iterator();

         while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            ((RuleState)entry.getValue()).applySettings(((Rule)entry.getKey()).getSettings());
            RuleState state = (RuleState)entry.getValue();
            int score = state.getScore();
            boolean matched = false;
            Iterator thresholds = ((Rule)entry.getKey()).getThresholds().entrySet().iterator();
            if (enabled == 0) {
               return;
            }

            // Every reached threshold is applied, so the last one in iteration order wins.
            while (thresholds.hasNext()) {
               Map.Entry threshold = (Map.Entry)thresholds.next();
               // Keys 5 then 10 with a score of 12 set 5 and then 10; a score of 7 sets only 5.
               if (score >= ((Integer)threshold.getKey()).intValue()) {
                  state.setThresholdReached((Integer)threshold.getKey());
                  matched = true;
               }
            }

            if (!matched) {
               state.setThresholdReached(0);
            }
         }

         if (enabled == 0) {
            return;
         }
      }

   }

   public ThresholdUpdateTask(PlayerCacheListener cacheListener) {
      this.cacheListener = cacheListener;
   }
}
