/*
 * Periodically walks every entry of every bucket's store in the registry, refreshes each timed
 * value from its key's time, then sets the value's level from the key's slot thresholds, falling
 * back to zero when none is reached.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class CacheCleanupTask extends BukkitRunnable {
    private final CacheRegistry registry;

    public CacheCleanupTask(CacheRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void run() {
        // Do cleanup
        for (CacheBucket bucket : registry.getBuckets().values()) {
            CacheStore store = bucket.getStore();
            Map<CacheKey, TimedValue> map = store.getMap();
            Iterator<Map.Entry<CacheKey, TimedValue>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<CacheKey, TimedValue> entry = it.next();
                TimedValue value = entry.getValue();
                // The update runs before the count is read, so the thresholds below compare
                // against the refreshed count.
                value.update(entry.getKey().getTime());

                int min = value.getCount();
                boolean found = false;
                // Every slot whose threshold the count reaches is applied; the last one wins
                for (Map.Entry<Integer, Integer> slot : entry.getKey().getSlots().entrySet()) {
                    // Example: thresholds 5 then 10 with a count of 12 set level 5, then 10; a
                    // count of 3 reaches neither.
                    if (min >= slot.getKey()) {
                        value.setLevel(slot.getKey());
                        found = true;
                    }
                }
                // No threshold reached: reset the level
                if (!found) {
                    value.setLevel(0);
                }
            }
        }
    }
}
