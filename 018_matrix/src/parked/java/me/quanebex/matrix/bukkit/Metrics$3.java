/*
 * A timer task that, on each run, stops its Timer once the Metrics plugin is disabled and
 * otherwise hands Metrics.access$100 to the Bukkit scheduler.
 */
package me.quanebex.matrix.bukkit;

import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Bukkit;

public class Metrics$3 extends TimerTask {

	public final Timer timer;
	public final Metrics metrics;

	@Override
	public void run() {
		if (!Metrics.access$000(this.metrics).isEnabled()) {
			// Cancelling the Timer discards all of its scheduled tasks, so this one never fires
			// again.
			timer.cancel();
			return;
		}

		// Submit the data on the main thread
		Bukkit.getScheduler().runTask(Metrics.access$000(metrics), () -> Metrics.access$100(metrics));

	}

	public Metrics$3(Metrics metrics, Timer timer) {
		this.metrics = metrics;
		this.timer = timer;
	}
}
