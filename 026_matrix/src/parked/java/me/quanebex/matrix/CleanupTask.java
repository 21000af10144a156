/*
 * Runnable that prunes the tracked check state of every registered config. For each accumulator it
 * first updates it with its check's window. It then evicts each of that check's history keys at or
 * below the accumulator's limit, and evicts 0 when there are none.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class CleanupTask extends BukkitRunnable {
	private TrackerRegistry owner;

	public void run() {
		for (CheckConfig config : this.owner.getConfigs().values()) {
			TrackerState state = config.getState();
			for (Map.Entry<Checks, Accumulator> entry : state.getAccumulators().entrySet()) {
                // The update runs before getLimit, so the limit read below reflects the window
                // just applied.
                entry.getValue().update(entry.getKey().getWindow());
                Accumulator accumulator = entry.getValue();
				int limit = accumulator.getLimit();
				
                boolean hasWarm = false;
				// evict every history entry whose key does not exceed the limit
				for (Iterator<Map.Entry<Integer,Integer>> it = entry.getKey().getHistory().entrySet().iterator(); it.hasNext(); ) {
					Map.Entry<Integer,Integer> item = it.next();
					// Example: with a limit of 5 and history keys 3 and 7, only 3 is evicted.
					if (limit >= item.getKey()) {
                        hasWarm = true;
						accumulator.evict(item.getKey());
					}

				}
				// nothing within the limit: evict 0
				if (!hasWarm) {
					accumulator.evict(0);
				}
		    }
		}
	}

	public CleanupTask(TrackerRegistry owner) {
		this.owner = owner;
	}
}
