package me.quanebex.matrix

import org.bukkit.scheduler.BukkitRunnable

// Periodically decays each player's violation level per check type
class AsyncTickTask(
    private val playerDataManager: PlayerDataManager,
) : BukkitRunnable() {

    private val violationCounts = mutableMapOf<CheckType, Int>()

    override fun run() {
        playerDataManager.getPlayerDataMap().values.forEach { playerData ->
            val violationManager = playerData.violationManager
            violationManager.getViolations().forEach { (type, data) ->
                val count = violationCounts[type] ?: 0
                violationCounts[type] = count + 1
                if ((violationCounts[type] ?: 0) >= type.getDecayThreshold().coerceAtLeast(1)) {
                    violationCounts[type] = 0
                    // reset & decay the violation level
                    val decay = type.getDecayAmount()
                    data.decay(decay)
                }
            }
        }
    }
}
