package me.quanebex.matrix

import java.util.LinkedHashMap

import org.bukkit.scheduler.BukkitRunnable

class ViolationTask(private val playerDataManager: PlayerDataManager) : BukkitRunnable() {

    private val counts: MutableMap<CheckType?, Int?> =
        LinkedHashMap<CheckType?, Int?>()

    override fun run() {
        // Decay violations
        playerDataManager.playerDataMap.values.forEach { playerData: PlayerData? ->
            val violationManager = playerData!!.getViolationManager()

            violationManager.getViolations().forEach { (check: CheckType?, violation: PlayerViolation?) ->
                counts[check] = (counts[check] ?: 0) + 1
                if ((counts[check] ?: 0) >= check!!.getDecayInterval().coerceAtLeast(1)) {
                    counts[check] = 0

                    // Violation--
                    violation!!.decrease(check.getDecayAmount())
                }
            }
        }
    }
}
