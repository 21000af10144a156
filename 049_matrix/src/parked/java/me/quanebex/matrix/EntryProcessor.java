package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * A scheduled task that goes through every player session in the registry and, for each slot keyed
 * by ExecutionFlags, first refreshes the slot from its key's current value and then sets its level
 * from the key's threshold map. The level becomes the last threshold key, in that map's iteration
 * order, that the refreshed value meets or exceeds, or 0 when the value reaches none.
 */
public class EntryProcessor extends BukkitRunnable {

	private Session registry;
	
	public EntryProcessor(Session registry) {
		super();
		this.registry = registry;
	}
	
	public void run() {
		Iterator<PlayerSession> entries = registry.getPlayerSessions().values().iterator();
		while(entries.hasNext()) {
			// get entry
			PlayerSession profile = entries.next();
			Iterator<Map.Entry<ExecutionFlags, Slot>> slots = profile.getSlotTable().getSlots().entrySet().iterator();
			while(slots.hasNext()) {
				Map.Entry<ExecutionFlags, Slot> slotEntry = slots.next();
				// refresh the slot from its key
				slotEntry.getValue().update(slotEntry.getKey().getCurrentValue());
				final Slot slot = slotEntry.getValue();
				// Read after update, so the thresholds are compared against the fresh value.
				int riskTimeLevel = slot.getValue();
				
				// apply every threshold the value has reached
				boolean updated = false;
				Iterator<Map.Entry<Integer, Integer>> cfgEntries = slotEntry.getKey().getThresholds().entrySet().iterator();
				while(cfgEntries.hasNext()) {
					Map.Entry<Integer, Integer> cfgEntry = cfgEntries.next();
					// Example: with thresholds 5 then 10 in that order, a value of 7 leaves the
					// level at 5 and a value of 12 ends at 10. Because later matches overwrite
					// earlier ones, the iteration order decides the result.
					if(riskTimeLevel >= cfgEntry.getKey()) {
						slot.setLevel(cfgEntry.getKey());
						updated = true;
					}
				}
				// fallback
				if(updated == false)
					slot.setLevel(0);
				
			}
		}
	}

}
