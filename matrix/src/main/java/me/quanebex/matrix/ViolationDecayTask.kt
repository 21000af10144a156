/*
 * Lowers players' violation levels over repeated runs: each run walks every player's violations,
 * counts runs per violation in a weak map, and decays a violation once its count reaches its check
 * type's threshold, then restarts that count.
 */
package me.quanebex.matrix

import java.util.WeakHashMap

import org.bukkit.scheduler.BukkitRunnable

/**
 * 违规衰减任务
 */
class ViolationDecayTask(private val playerDataManager: PlayerDataManager) : BukkitRunnable() {

    // 记录每个玩家的每项违规自上次衰减以来累计的计数
    private val violationCounts = WeakHashMap<CheckViolation, Int>()

    override fun run() {
        // 遍历所有玩家数据并减少他们的违规等级
        playerDataManager.getPlayerDataMap().values.forEach { playerData ->
            val violationManager = playerData.violationManager

            // 减少所有违规的等级
            val violations = violationManager.violations

            violations.forEach { (checkType, violation) ->
                violationCounts[violation] = (violationCounts[violation] ?: 0) + 1
                val decayThreshold = checkType.getDecayThreshold()

                // A threshold of 0 or below acts as 1, so the violation decays every run; with
                // threshold 3, runs one and two only count and run three decays.
                if ((violationCounts[violation] ?: 0) >= decayThreshold.coerceAtLeast(1)) {
                    // 重置计数器
                    violationCounts[violation] = 0
                    // 减少违规等级
                    violation.decay(checkType.getDecayAmount())
                }
            }
        }
    }
}
