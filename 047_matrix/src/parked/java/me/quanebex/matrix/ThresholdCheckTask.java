/*
 * Decays every rule counter of every registered module, then records which threshold each
 * counter's level has reached. The constructor only stores the registry and does not schedule the
 * task.
 */
package me.quanebex.matrix;

import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class ThresholdCheckTask extends BukkitRunnable {

    private ModuleRegistry owner;

    public ThresholdCheckTask(ModuleRegistry owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (MatrixModule module : owner.getModules().values()) {
            for (Map.Entry<Rule, LevelCounter> pair : module.getTracker().getCounters().entrySet()) {
                // Decay runs first, so the level compared below is the already decayed value.
                pair.getValue().decay(pair.getKey().getDecay());
                LevelCounter counter = pair.getValue();
                boolean handled = false;
                int limit = counter.getLevel();
                // Apply every threshold the current level has reached
                for (Map.Entry<Integer, ?> entry : pair.getKey().getThresholds().entrySet()) {
                    if (limit >= entry.getKey()) {
                        // Each reached key overwrites the previous one, so the kept value is the
                        // last reached key in the map's iteration order. For example, keys 5, 10,
                        // 20 in that order with level 12 leave 10.
                        counter.setThreshold(entry.getKey());
                        handled = true;
                    }
                }
                // When no key is reached, the threshold resets to 0 instead of keeping an older
                // value.
                if (!handled) {
                    counter.setThreshold(0);
                }
            }
        }
    }
}
