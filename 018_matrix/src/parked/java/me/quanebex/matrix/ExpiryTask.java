/*
 * Advances countdown trackers and recomputes their stages. Each run walks every arena in the
 * listener's player map and updates each countdown's tracker by that countdown's time. It then
 * sets the tracker's stage from the countdown's timing thresholds.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class ExpiryTask extends BukkitRunnable {
   private PlayerDataListener manager;

   public ExpiryTask(final PlayerDataListener manager) {
      this.manager = manager;
   }

   public void run() {
      for (final Arena arena : this.manager.getPlayers().values()) {
         final Map<Countdown, CountdownTracker> values = arena.getCountdowns().getTrackers();
         for (final Map.Entry<Countdown, CountdownTracker> entry : values.entrySet()) {
            // The update happens before the count is read, so the threshold checks see this run's
            // value.
            entry.getValue().update(entry.getKey().getTime());
            final CountdownTracker value = entry.getValue();
            final int totalTiming = value.getCount();
            final Map<Integer, ?> timings = entry.getKey().getTimings();
            boolean doSchedule = false;
            // every reached threshold is applied; without any, the stage is reset to 0
            final Iterator<? extends Map.Entry<Integer, ?>> iterator2 = timings.entrySet().iterator();
            while (iterator2.hasNext()) {
               final Map.Entry<Integer, ?> value2 = iterator2.next();
               // The stage ends up as the last reached key in the map's iteration order, not
               // necessarily the largest. With keys iterated 5, 10, 20 and a count of 12, the
               // stage becomes 10.
               if (totalTiming >= value2.getKey()) {
                  value.setStage(value2.getKey());
                  doSchedule = true;
               }
            }
            if (!doSchedule) {
               value.setStage(0);
            }
         }
      }
   }
}
