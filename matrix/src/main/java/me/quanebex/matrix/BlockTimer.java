/*
 * Remembers when blocks were added and forgets each one about 1.3 seconds later, using a
 * concurrent map that a repeating asynchronous Bukkit task sweeps. containsBlock reports whether a
 * block is still remembered.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockTimer extends BukkitRunnable {

	private Map<Block, Long> blockTimes;
	
	public void addBlock(Block block) {
		this.blockTimes.put(block, System.currentTimeMillis());
	}

	public BlockTimer() {
		this.blockTimes = new ConcurrentHashMap<>();
		
		// Sweeping starts 20 ticks after construction and then runs every 2 ticks off the main
		// thread, and the concurrent map tolerates this.
		runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 2L);
	}

	public void run() {
		int[] flags = Intrinsics.b();
		Iterator<Map.Entry<Block, Long>> iterator = this.blockTimes.entrySet().iterator(); 
		while (iterator.hasNext()) {
			Map.Entry<Block, Long> entry = iterator.next();
			// drop blocks that were recorded more than 1.3 seconds ago
			if (System.currentTimeMillis() - ((Long)entry.getValue()).longValue() > 1300L) {
				this.blockTimes.remove(entry.getKey());
			}
			// With null flags the sweep stops after the first entry.
			if (flags == null) {
				break;
			}
		}
	}
	
	public void removeBlock(Block block) {
		this.blockTimes.remove(block);
	}
	
	public boolean containsBlock(Block block) {
		return this.blockTimes.containsKey(block);
	}
}
