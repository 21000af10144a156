/*
 * Measures server ticks per second. A per-tick timer records the milliseconds between its
 * consecutive runs into a fixed window. A separate asynchronous task periodically turns the
 * window's average into the TPS value that getTps returns. Both tasks start when the single
 * instance is created during class initialization.
 */
package me.quanebex.matrix;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Locale;

import org.bukkit.scheduler.BukkitRunnable;

public class MathUtil extends BukkitRunnable {

    private final static String formatString = "";
    private final static DecimalFormat decimalFormat = new DecimalFormat(formatString.intern(), DecimalFormatSymbols.getInstance(Locale.ROOT));

    private static double tps = 20;
    private final static MathUtil instance = new MathUtil();
    private final static int sampleSize = 40;

    private long lastTick = System.currentTimeMillis();
    /**
     * Starts full of 50 ms samples, so TPS reads 20 until real deltas replace them.
     */
    private final Deque<Long> tickDeltas = new ArrayDeque<>(Collections.nCopies(sampleSize, 50L));

    private MathUtil() {
        runTaskTimer(Matrix.getPlugin(), 1, 1);
        new BukkitRunnable() {
            @Override
            public void run() {
                // Recomputed every 40 ticks off the main thread, while getTps only returns the
                // last stored value.
                tps = calculateTps();
            }
        }.runTaskTimerAsynchronously(Matrix.getPlugin(), 0, 4 * 10);
    }

    /**
     * 返回服务器的TPS
     *
     * @return TPS
     */
    public static double getTps() {
        return tps;
    }

    /**
     * 计算TPS
     *
     * @return 计算TPS
     */
    public double calculateTps() {
        try {
            // An average delta of 50 ms gives 1000 / 50 = 20, and 100 ms gives 10.
            double tps = 1E3 / averageTickDelta();
            tps = Double.parseDouble(decimalFormat.format(tps));
            // Capped at 20, so short fast bursts never report above the nominal rate.
            return Math.min(tps, 20);
        } catch (Exception ignored) {
            return 20;
        }
    }

    @Override
    public void run() {
        final long curr = System.currentTimeMillis();
        final long delta = curr - lastTick;
        lastTick = curr;
        // Dropping the oldest sample before appending keeps exactly sampleSize entries.
        tickDeltas.removeFirst();
        tickDeltas.addLast(delta);
    }

    /**
     * 返回tick差
     *
     * @return tick差
     */
    private double averageTickDelta() {
        int total = 0;
        for(final long delta : tickDeltas) {
            total += delta;
        }
        return total / (double) sampleSize;
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static MathUtil getInstance() {
        return instance;
    }
}
