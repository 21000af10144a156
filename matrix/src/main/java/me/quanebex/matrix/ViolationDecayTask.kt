package me.quanebex.matrix

import org.bukkit.scheduler.BukkitRunnable

/**
 * 违规衰减任务
 */
class ViolationDecayTask(private val playerDataManager: PlayerDataManager) : BukkitRunnable() {

    // 记录每个检测类型自上次衰减以来累计的计数（所有玩家共用）
    private val violationCounts = mutableMapOf<CheckType, Int>()

    override fun run() {
        // 遍历所有玩家数据并减少他们的违规等级
        playerDataManager.getPlayerDataMap().values.forEach { playerData ->
            val violationManager = playerData.violationManager

            // 减少所有违规的等级
            val violations = violationManager.violations

            violations.forEach { (checkType, violation) ->
                violationCounts[checkType] = (violationCounts[checkType] ?: 0) + 1
                val decayThreshold = checkType.getDecayThreshold()

                if ((violationCounts[checkType] ?: 0) >= decayThreshold.coerceAtLeast(1)) {
                    // 重置计数器
                    violationCounts[checkType] = 0
                    // 减少违规等级
                    violation.decay(checkType.getDecayAmount())
                }
            }
        }
    }
}
