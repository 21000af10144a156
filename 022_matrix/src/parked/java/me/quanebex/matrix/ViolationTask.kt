package me.quanebex.matrix

import org.bukkit.scheduler.BukkitRunnable

class ViolationTask : BukkitRunnable {
    private val playerDataManager: PlayerDataManager

    // Number of runs since each violation type was last decayed
    private val counters: MutableMap<ViolationType, Int>

    constructor(playerDataManager: PlayerDataManager) {
        this.playerDataManager = playerDataManager
        counters = LinkedHashMap()
    }

    override fun run() {
        for (playerData in playerDataManager.getPlayerDataMap().values) {
            val violationManager = playerData.getViolationManager()
            for ((key, value) in violationManager.getViolations()) {
                counters[key] = (counters[key] ?: 0) + 1
                if ((counters[key] ?: 0) >= key.getDecayInterval().coerceAtLeast(1)) {
                    counters[key] = 0
                    value.decay(key.getDecayAmount())
                }
            }
        }
    }
}
