/*
 * Runs once per scheduled run: it first measures the gap since the previous run to detect server
 * lag, then calls onTick on each check of each tracked player. Lag detection shares its static
 * timestamps with any other caller of checkLag.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.compatibility.CompatibleWith;

import org.bukkit.scheduler.BukkitRunnable;

@CompatibleWith
public class TickTask extends BukkitRunnable {
    private static long nextLagCheck;
    public static long lastLagTime = 0;
    /**
     * Example: with lagThreshold 100 and the previous call at 1000, a call at 1150 passes 1100,
     * records lag of 150 ms and sets lastLagTime.
     */
    public static void checkLag() {
        if (DebugCommand.debugMode && Config.tpsCheckEnabled && nextLagCheck + Config.lagThreshold < System.currentTimeMillis()) {
            if (DebugCommand.verbose) Matrix.log("(Lag) Server lag for " + (TimeUtil.now() - nextLagCheck) + " ms");
            lastLagTime = TimeUtil.now();
        }
        // Updated on every call, so the test measures the gap between consecutive calls.
        nextLagCheck = TimeUtil.now();
    }
    @Override
    public void run() {
        checkLag();
        for (PlayerData player : Matrix.getInstance().getPlayerDataManager().getPlayerDataMap().values()) {
            for(AbstractCheck check : player.getCheckManager().getChecks()) {
                // A check ticks only if its type is enabled and the player is not exempt.
                if(!check.getCheckType().isEnabled() || player.isExempt()) continue;
                // Checks can also be enabled per world.
                if (!check.getCheckType().isEnabledIn(player.getPlayer().getWorld())) continue;
                try {
                    check.onTick();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("[Matrix/TickTask] Error happened! check: " + check.getCheckType().name() + " type: " + e.getClass().getName());
                }
            }
        }
    }
}
