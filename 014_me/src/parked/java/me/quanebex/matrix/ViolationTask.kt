/*
 * Periodically lowers each tracked player's violation levels. A run count is kept per violation,
 * and once it reaches the check's decay interval, the violation drops by the check's decay amount
 * and the count restarts.
 */
package me.quanebex.matrix

import java.util.WeakHashMap

import org.bukkit.scheduler.BukkitRunnable

class ViolationTask(private val playerDataManager: PlayerDataManager) : BukkitRunnable() {

    // Runs since each player's violation last decayed
    private val counts: MutableMap<PlayerViolation?, Int?> =
        WeakHashMap<PlayerViolation?, Int?>()

    override fun run() {
        // Decay violations
        playerDataManager.playerDataMap.values.forEach { playerData: PlayerData? ->
            val violationManager = playerData!!.getViolationManager()

            violationManager.getViolations().forEach { (check: CheckType?, violation: PlayerViolation?) ->
                counts[violation] = (counts[violation] ?: 0) + 1
                // An interval of zero or below is treated as 1, so such violations decay every
                // run. With interval 3, decay happens on runs 3, 6 and 9.
                if ((counts[violation] ?: 0) >= check!!.getDecayInterval().coerceAtLeast(1)) {
                    counts[violation] = 0

                    // Violation--
                    violation!!.decrease(check.getDecayAmount())
                }
            }
        }
    }
}
