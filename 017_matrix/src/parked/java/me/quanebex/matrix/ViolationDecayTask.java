/*
 * Scheduled task that walks every player's violation map, lowers each Violation by its CheckType's
 * decay amount, then snaps the level onto that type's threshold keys.
 */
package me.quanebex.matrix;

import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * 定时任务 - 每隔一段时间削减违规计数
 */
public class ViolationDecayTask extends BukkitRunnable {
    private PlayerDataManager manager;

    public ViolationDecayTask(PlayerDataManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for(PlayerData playerData : manager.getDataMap().values()) {
            for(Map.Entry<CheckType, Violation> entry : playerData.getViolationTracker().getViolations().entrySet()) {
                // Decay runs first so the threshold pass below sees the reduced level.
                entry.getValue().decay(entry.getKey().getDecayAmount());
                Violation violation = entry.getValue();
                int level = violation.getLevel();

                // Each threshold key not above the level is written in turn, so the last matching
                // key in iteration order wins; with keys 5, 10, 20 iterated ascending and level
                // 13, the level ends at 10.
                for (Map.Entry<Integer, Integer> integerEntry : entry.getKey().getLevelThresholds().entrySet()) {
                    if(level >= integerEntry.getKey()) {
                        violation.setLevel(integerEntry.getKey());
                    }
                }
                // No thresholds at all resets to 0; a level below every threshold keeps accumulating.
                if(entry.getKey().getLevelThresholds().isEmpty()){
                    violation.setLevel(0);
                }
            }
        }
    }
}
