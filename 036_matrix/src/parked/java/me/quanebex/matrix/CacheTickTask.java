/*
 * A repeating task that, on each run, walks every context held by the node and refreshes each
 * guard's cached value by copying the guard's base value and deriving a level from the cached
 * count and the guard's threshold map.
 */
package me.quanebex.matrix;

import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class CacheTickTask extends BukkitRunnable {

    private CacheNode node;

    public CacheTickTask(CacheNode r) {
        super();
        this.node = r;
    }

    @Override
    public void run() {
        for (CheckContext t : node.getContexts().values()) {
            for (Map.Entry<Guard, CacheValue> v : t.getCache().getValues().entrySet()) {
                v.getValue().setBaseValue(v.getKey().getBaseValue());

                // apply every threshold the current count has reached; fall back to 0 if none matched
                boolean periodicTick = false;

                int g = v.getValue().getCount();

                // Each reached key overwrites the level, so the result is the last match in the
                // map's iteration order; for example, keys 5 then 10 with count 7 give level 5.
                for (Map.Entry<Integer, Integer> q : v.getKey().getThresholds().entrySet()) {
                    if (g >= q.getKey()) {
                        v.getValue().setLevel(q.getKey());
                        periodicTick = true;
                    }
                }

                if (!periodicTick) {
                    v.getValue().setLevel(0);
                }
            }
        }
    }

}
