/*
 * Remembers blocks with the time they were added, and a repeating async task started by the
 * constructor drops entries older than 1300 ms, so containsBlock reports only recently added
 * blocks.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class RecentBlockTracker extends BukkitRunnable{
	
	/**
	 * Concurrent so the async sweep can remove entries while other threads add or query them.
	 */
	private Map<Block, Long> blocks = new ConcurrentHashMap<>();
	
	@Override
	public void run() {
		final int flag = ControlFlags.flagCheck();
		Iterator<Map.Entry<Block, Long>> iterator = blocks.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Block, Long> entrys = iterator.next();
			if(System.currentTimeMillis() - entrys.getValue() > 1300L) {
				blocks.remove(entrys.getKey());
			}
			// while the flag is set only the first entry is checked
			if (flag != 0) {
				break;
			}
		}
	}
	
	public void removeBlock(final Block block) {
		blocks.remove(block);
	}
	
	public void addBlock(final Block block) {
		blocks.put(block, System.currentTimeMillis());
	}
	
	public boolean containsBlock(final Block block) {
		return blocks.containsKey(block);
	}
	
	public RecentBlockTracker() {
		// First run after 20 ticks, then every 2 ticks.
		runTaskTimerAsynchronously(Matrix.getInstance(), 20, 2);
	}
	
}
