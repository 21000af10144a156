/*
 * On each run, moves every player's per-check counter to a threshold of that check, or to zero if
 * it has reached none.
 */
package me.quanebex.matrix;

import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class PlayerCheckTask extends BukkitRunnable {

    private CheckManager manager;

    public PlayerCheckTask(CheckManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (CheckContext entry : manager.getPlayerChecks().values()) {
            for (Map.Entry<CallGuard, CheckCounter> entries : entry.getChecks().getEntries().entrySet()) {
                entries.getValue().bind(entries.getKey().getKeyId());

                CheckCounter counter = entries.getValue();
                int count = counter.getCount();
                boolean matched = false;

                // The count is read once, so every key is compared with the original value, and
                // the last key not above it in map iteration order wins. For example, a count of
                // 12 with keys 5 then 10 ends at 10, and a count of 3 ends at 0.
                for (Map.Entry<Integer, ?> threshold : entries.getKey().getSubEntries().entrySet()) {
                    if (count >= threshold.getKey()) {
                        counter.setCount(threshold.getKey());
                        matched = true;
                    }
                }

                if (!matched) {
                    counter.setCount(0);
                }
            }
        }
    }
}
