/*
 * Hands each Runnable to a fixed pool of ten threads; tasks beyond ten wait queued.
 */
package me.quanebex.matrix;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncExecutor {
	private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
	
	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
