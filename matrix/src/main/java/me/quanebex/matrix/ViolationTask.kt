/*
 * Periodic task that lowers every tracked player's violation levels by their type's decayAmount,
 * then stores the command threshold that each decayed level reaches.
 */
package me.quanebex.matrix

import org.bukkit.scheduler.BukkitRunnable

class ViolationTask(private val playerDataManager: PlayerDataManager) : BukkitRunnable() {
    override fun run() {
        for (playerData in playerDataManager.playerDataMap.values) {
            val violationManager = playerData.violationManager
            for ((type, violation) in violationManager.violations) {
                // Decay happens before the level is read, so the thresholds are compared against
                // the lowered value.
                violation.decay(type.decayAmount)
                val currentVL: Int = violation.vl
                // Record the last command threshold the current level reaches, or 0 if the check has no commands
                for (command in type.commands) {
                    if (currentVL >= command.key) {
                        violation.setCommandLevel(command.key)
                    }
                }
                if (type.commands.isEmpty()) violation.setCommandLevel(0)
            }
        }
    }
}
