/*
 * Refreshes every player's violation counters with their check's timeout, then recomputes each
 * counter's threshold from the check's threshold keys that the refreshed level reaches, or 0.
 */
package me.quanebex.matrix;

import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class TimeoutTask extends BukkitRunnable {
    private RegionRegistry source;

    public TimeoutTask(RegionRegistry source) {
        this.source = source;
    }

    @Override
    public void run() {
        for(PlayerData data : source.getPlayerMap().values()) {
            for (Map.Entry<Check, Counter> entry : data.getViolations().getCounters().entrySet()) {
                entry.getValue().refresh(entry.getKey().getTimeout());

                Counter counter = entry.getValue();
                int newVL = counter.getViolationLevel();
                boolean needUpdate = false;
                // Every key at or below the level overwrites the threshold, so the last such key
                // in the map's iteration order wins. For example, with keys 10 then 20 and a level
                // of 15, the result is 10.
                for (Map.Entry<Integer, String> millEntry : entry.getKey().getThresholds().entrySet()) {
                    if (newVL >= millEntry.getKey()) {
                        counter.setThreshold(millEntry.getKey());

                        // set need update
                        needUpdate = true;
                    }
                }

                if (!needUpdate) {
                    counter.setThreshold(0);
                }
            }
        }
    }
}
