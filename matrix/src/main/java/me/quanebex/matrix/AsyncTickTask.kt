package me.quanebex.matrix

import java.util.WeakHashMap

import org.bukkit.scheduler.BukkitRunnable

// Periodically decays each player's violation level per check type
class AsyncTickTask(
    private val playerDataManager: PlayerDataManager,
) : BukkitRunnable() {

    // Runs since each player's violation last decayed
    private val violationCounts = WeakHashMap<CheckViolation, Int>()

    override fun run() {
        playerDataManager.getPlayerDataMap().values.forEach { playerData ->
            val violationManager = playerData.violationManager
            violationManager.getViolations().forEach { (type, data) ->
                val count = violationCounts[data] ?: 0
                violationCounts[data] = count + 1
                if ((violationCounts[data] ?: 0) >= type.getDecayThreshold().coerceAtLeast(1)) {
                    violationCounts[data] = 0
                    // reset & decay the violation level
                    val decay = type.getDecayAmount()
                    data.decay(decay)
                }
            }
        }
    }
}
