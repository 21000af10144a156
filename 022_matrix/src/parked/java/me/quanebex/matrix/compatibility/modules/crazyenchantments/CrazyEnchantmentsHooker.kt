/*
 * Cancels INTERACT and BLOCK violations raised within 150 ms of the player's last BlastUseEvent.
 * onUseEnchant stamps the time, onFlag compares against it, and onQuit removes the stamp.
 */
package me.quanebex.matrix.compatibility.modules.crazyenchantments

import me.badbones69.crazyenchantments.api.events.BlastUseEvent
import me.quanebex.matrix.api.HackType
import me.quanebex.matrix.api.events.PlayerViolationEvent
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent
import java.util.UUID

class CrazyEnchantmentsHooker : Listener {

    /**
     * 记录玩家最近一次触发 BlastUseEvent 的时间
     */
    private val blastUseTimes = mutableMapOf<UUID, Long>()

    @EventHandler
    fun onUseEnchant(event: BlastUseEvent) {
        val player = event.player
        // Every blast use overwrites the previous time, whether or not the event was cancelled.
        blastUseTimes[player.uniqueId] = System.currentTimeMillis()
    }

    @EventHandler
    fun onFlag(event: PlayerViolationEvent) {
        val player = event.player
        val hackType = event.hackType
        if (hackType != HackType.INTERACT && hackType != HackType.BLOCK) return
        if (!blastUseTimes.containsKey(player.uniqueId)) return

        val t = System.currentTimeMillis() - blastUseTimes[player.uniqueId]!!
        // The bound is inclusive: a violation exactly 150 ms after the blast is cancelled, one at
        // 151 ms is not.
        if (t <= 150) {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        val player = event.player
        blastUseTimes.remove(player.uniqueId)
    }
}
