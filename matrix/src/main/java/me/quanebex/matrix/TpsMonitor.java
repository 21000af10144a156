package me.quanebex.matrix;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * The server's ticks per second over the last second of wall-clock time, measured by a task run every tick.
 */
public class TpsMonitor extends BukkitRunnable {
    private static double tps = 20.0;
    private long secondStart = System.nanoTime();
    private int ticks;

    public static double getTps() {
        return tps;
    }

    @Override
    public void run() {
        ticks++;
        long elapsed = System.nanoTime() - secondStart;
        if (elapsed >= 1_000_000_000L) {
            tps = Math.min(20.0, ticks * 1_000_000_000.0 / elapsed);
            ticks = 0;
            secondStart = System.nanoTime();
        }
    }
}
