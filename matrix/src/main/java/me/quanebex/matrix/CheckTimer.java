/*
 * Scheduled Bukkit task that, on each run, updates lag tracking, runs and clears queued setback
 * actions, and then ticks every check of every tracked player whose check type is enabled, who is
 * not exempt, and whose world allows that type.
 */
package me.quanebex.matrix;

import java.util.Map;
import java.util.Set;

import me.quanebex.matrix.compatibility.CompatibilityMarker;

import org.bukkit.scheduler.BukkitRunnable;

@CompatibilityMarker
public class CheckTimer extends BukkitRunnable {
    /**
     * Time from TimeUtil.now() when lag was last detected; it stays 0 until the first detection.
     */
    public static long lastLagCheckTime;

    @Override
    public void run() {
        checkLag();
        runSetbacks();
        final Map<?, PlayerData> all = Matrix.getInstance().getPlayerDataManager().getPlayerDataMap();
        for (final PlayerData playerData2 : all.values()) {
            final CheckManager manager = playerData2.getCheckManager();
            for (final AbstractCheck check : manager.getChecks()) {
                boolean allow = check.getCheckType().isEnabled();
                if (allow) {
                    allow = !playerData2.isExempt();
                }
                if (allow) {
                    allow = check.getCheckType().isEnabledIn(playerData2.getPlayer().getWorld());
                }
                if (allow) {
                    try {
                        // A failing check must not stop the tick task
                        check.onTick();
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("[Matrix/TickTask] Error happened! check: " + check.getCheckType().name() + " type: " + e.getClass().getName());
                    }
                }
            }
        }
    }

    public static void checkLag() {
        // Lag means the last recorded tick is older than the threshold: with last tick 1000,
        // threshold 500 and now 1600, 1500 < 1600 counts as lag.
        if (Config.tpsCheckEnabled && ServerTicks.getInstance().getLastTick() + Config.lagThreshold < System.currentTimeMillis()) {
            if (DebugCommand.fastMode) {
                final long lag = TimeUtil.now() - ServerTicks.getInstance().getLastTick();
                Matrix.getInstance().getMatrixLogger().log("(Lag) Server lag for " + lag + " ms");
            }
            lastLagCheckTime = TimeUtil.now();
        }
        // The update comes after the comparison, so the test above measures the gap since the
        // previous tick.
        ServerTicks.update();
    }

    private static void runSetbacks() {
        final Set<Setback> setbacks = Setback.getPending();
        for (final Setback setback : setbacks) {
            setback.getAction().run();
        }
        // The set is cleared after the loop so each queued action runs once and is not repeated on
        // the next run.
        setbacks.clear();
    }
}
