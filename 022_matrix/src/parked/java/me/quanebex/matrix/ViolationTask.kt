/*
 * Decays players' violations on a schedule: each run walks every player's violations, counts runs
 * per violation object, and when a count reaches that violation's decay interval it resets the
 * count and decays the violation by its decay amount.
 */
package me.quanebex.matrix

import java.util.WeakHashMap

import org.bukkit.scheduler.BukkitRunnable

class ViolationTask : BukkitRunnable {
    private val playerDataManager: PlayerDataManager

    // Number of runs since each player's violation was last decayed
    private val counters: MutableMap<Any, Int>

    constructor(playerDataManager: PlayerDataManager) {
        this.playerDataManager = playerDataManager
        counters = WeakHashMap()
    }

    override fun run() {
        for (playerData in playerDataManager.getPlayerDataMap().values) {
            val violationManager = playerData.getViolationManager()
            for ((key, value) in violationManager.getViolations()) {
                counters[value] = (counters[value] ?: 0) + 1
                // Intervals below 1 become 1, so the violation decays on every run; with interval
                // 3 it decays on the third, sixth and later runs.
                if ((counters[value] ?: 0) >= key.getDecayInterval().coerceAtLeast(1)) {
                    counters[value] = 0
                    value.decay(key.getDecayAmount())
                }
            }
        }
    }
}
