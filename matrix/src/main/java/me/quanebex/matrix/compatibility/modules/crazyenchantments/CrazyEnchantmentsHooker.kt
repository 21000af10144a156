/*
 * Cancels INTERACT and BLOCK violations raised within 150 ms after a player's Blast enchant use.
 * onUseEnchant records the use time per player, onFlag compares the current time against it, and
 * onQuit drops the entry.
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
     * Keeps only the latest use time per player; each Blast use overwrites it.
     */
    private val lastEnchantTimes = HashMap<UUID, Long>()

    @EventHandler
    fun onUseEnchant(event: BlastUseEvent) {
        val player = event.player
        lastEnchantTimes[player.uniqueId] = System.currentTimeMillis()
    }

    @EventHandler
    fun onFlag(event: PlayerViolationEvent) {
        val hackType = event.hackType
        if (hackType != HackType.INTERACT && hackType != HackType.BLOCK) return
        val player = event.player
        if (!lastEnchantTimes.containsKey(player.uniqueId)) return
        val time = System.currentTimeMillis()
        // Elapsed milliseconds since the stored use; the assertion is backed by the containsKey
        // check above.
        val t = time - lastEnchantTimes[player.uniqueId]!!
        // Blast breaks many blocks at once right after the enchant fires
        if (t <= 150L) {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        val player = event.player
        lastEnchantTimes.remove(player.uniqueId)
    }
}
