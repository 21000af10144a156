package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Records blocks with the time they were tracked. From an asynchronous timer started in the
 * constructor on the Matrix plugin instance (20-tick delay, 2-tick period), it drops every entry
 * older than 1300 ms.
 */
public class BlockTracker extends BukkitRunnable {
	private Map<Block, Long> trackedBlocks;
	
	public BlockTracker() {
		// A concurrent map, because run works on an async thread while track and untrack may be
		// called from other threads.
		trackedBlocks = new ConcurrentHashMap<Block, Long>();
		this.runTaskTimerAsynchronously(Matrix.getInstance(), 20, 2);
	}
	
	public boolean isTracked(Block blockAt) {
		return trackedBlocks.containsKey(blockAt);
	}
	
	public void untrack(Block blockAt) {
		trackedBlocks.remove(blockAt);
	}
	
	public void track(Block block) {
		// Tracking a block again resets its timestamp, which extends how long it stays tracked.
		trackedBlocks.put(block, System.currentTimeMillis());
	}
	
	@Override
	public void run() {
		Iterator<Map.Entry<Block, Long>> iterator = trackedBlocks.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<Block, Long> entry = iterator.next();
			long diff = System.currentTimeMillis() - entry.getValue().longValue();
			// Example: tracked at t=1000 ms, a run at 2200 gives a diff of 1200 and keeps the
			// block, while a run at 2400 gives 1400 and removes it.
			if(diff > 1300) {
				// The ConcurrentHashMap iterator is weakly consistent, so removing entries while
				// iterating does not throw ConcurrentModificationException.
				trackedBlocks.remove(entry.getKey());
			}
		}
	}

}
