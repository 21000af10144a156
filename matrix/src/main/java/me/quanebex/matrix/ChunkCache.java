/*
 * Records when chunks were added and lets callers ask whether a chunk was added within a given
 * number of milliseconds. A repeating main-thread Bukkit task prunes the map: unloaded chunks go
 * at once and loaded ones after 30 seconds. Entries are collected first and removed in a second
 * pass.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

import org.bukkit.Chunk;
import org.bukkit.scheduler.BukkitRunnable;

public class ChunkCache extends BukkitRunnable {

	private Map<Chunk, Long> chunkTimes;
	
	public void addChunk(Chunk chunk) {
		this.chunkTimes.put(chunk, Long.valueOf(System.currentTimeMillis()));
	}
	
	/**
	 * With null flags only presence counts and age is ignored. Otherwise the age limit is
	 * inclusive: a chunk added at 1000 and checked at 1500 with expiration 500 gives 500 <= 500,
	 * so true. An older chunk can still be in the map yet return false here.
	 */
	public boolean isRecent(Chunk chunk, long expiration) {
		int[] flags = Intrinsics.b();
		try {
			if (flags == null)
				return this.chunkTimes.containsKey(chunk);
			return (this.chunkTimes.containsKey(chunk)) && (System.currentTimeMillis() - this.chunkTimes.get(chunk).longValue() <= expiration);
		} catch (RuntimeException exception) {
			throw rethrow(exception);
		} 
	}

	public void run() {
		int[] flags = Intrinsics.b();
		List<Chunk> chunksToRemove = new ArrayList<>(); 
		for (Iterator<Map.Entry<Chunk, Long>> iterator = this.chunkTimes.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<Chunk, Long> entry = iterator.next();
			Chunk chunk = entry.getKey();
			Long addedTime = entry.getValue();
			try {
				// With null flags the loop breaks before collecting anything, so nothing is
				// removed.
				if (flags == null)
					break;  
			} catch (RuntimeException exception) {
				throw rethrow(exception);
			} 
			// loaded chunks expire after 30 seconds, unloaded ones right away
			if (chunk.isLoaded()) {
				if (System.currentTimeMillis() - addedTime.longValue() > 30000L)
					chunksToRemove.add(chunk); 
				continue;
			} 
			
			chunksToRemove.add(chunk);
		} 
		Iterator<Chunk> iteratorChunks = chunksToRemove.iterator();
		while (iteratorChunks.hasNext()) {
			Chunk chunkToRemove = iteratorChunks.next();
			this.chunkTimes.remove(chunkToRemove);
			if (flags == null)
				return; 
		} 
	}
	
	public ChunkCache() {
		this.chunkTimes = new ConcurrentHashMap<>();

		// Runs on the server thread every 40 ticks after a 20-tick delay, so isLoaded is queried
		// there.
		runTaskTimer(Matrix.getInstance(), 20L, 40L);
	}

	private static RuntimeException rethrow(RuntimeException exception) {
		return exception;
	}
}
