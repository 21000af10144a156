/*
 * Runs as a Bukkit task that first checks whether the server lagged since its previous run, then
 * calls onTick on every check of every tracked player. A check is skipped if its type is disabled,
 * the player is exempt, or the type is off in the player's world.
 */
package me.quanebex.matrix;

import org.bukkit.scheduler.BukkitRunnable;

import me.quanebex.matrix.compatibility.CompatibilityMarker;

@CompatibilityMarker
public class ElytraState extends BukkitRunnable {
    /**
     * Time of the previous checkServerLag call, used as the baseline for the next lag comparison.
     */
    private static long nextTickDeadline;
    public static long lastTickStart;

    /***
     * 距上次tick超过阈值时视为服务器卡顿，并记录卡顿时间
     */
    public static void checkServerLag(){
        // With the previous run at 1000, a threshold of 200 and now 1300, 1200 < 1300, so 300 ms
        // of lag is logged.
        if(Settings.lagCheckEnabled && nextTickDeadline+Settings.lagThreshold<System.currentTimeMillis()){
            if(Debug.enabled){
                Alerts.log("(Lag) Server lag for "+(TimeUtil.now()-nextTickDeadline)+" ms");
            }
            lastTickStart = TimeUtil.now();
        }
        // Updated on every call, even with lag checking off, so each comparison measures from the
        // latest run.
        nextTickDeadline = TimeUtil.now();
    }

    @Override
    public void run() {
        checkServerLag();

        for (PlayerData data : Matrix.getInstance().getPlayerDataManager().getDataMap().values()) {
            CheckManager checks = data.getCheckManager();
            for (Check check : checks.getChecks()) {
                boolean should = check.getType().isEnabled();

                if(should){
                    should = !data.isExempt();
                }else{
                    continue;
                }

                if(!should){
                    continue;
                }

                //世界检查
                if(!check.getType().isEnabledIn(data.getPlayer().getWorld())){
                    continue;
                }

                // The exception is caught per check, so one failing check does not stop the
                // remaining checks or players this run.
                try{
                    check.onTick();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("[Matrix/TickTask] Error happened! check: "+check.getType().name() + " type: "+ e.getClass().getName());
                }
            }
        }
    }
}
