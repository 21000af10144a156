/*
 * Cancels INTERACT and BLOCK violations raised within 150 ms after a player triggers a
 * BlastUseEvent. onUseEnchant stamps the use time per player in lastUseTimes, onFlag measures the
 * time elapsed since then, and onQuit removes the entry.
 */
package me.quanebex.matrix.compatibility.modules.crazyenchantments

import java.util.HashMap
import java.util.UUID

import me.badbones69.crazyenchantments.api.events.BlastUseEvent
import me.quanebex.matrix.api.HackType
import me.quanebex.matrix.api.events.PlayerViolationEvent

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent

class CrazyEnchantmentsHooker : Listener {
    private val lastUseTimes = HashMap<UUID, Long>()

    @EventHandler
    fun onUseEnchant(event: BlastUseEvent) {
        val p = event.player
        lastUseTimes[p.uniqueId] = System.currentTimeMillis()
    }

    @EventHandler
    fun onFlag(event: PlayerViolationEvent) {
        val p = event.player
        if (lastUseTimes.containsKey(p.uniqueId)) {
            val current = System.currentTimeMillis()
            if(event.hackType == HackType.INTERACT || event.hackType == HackType.BLOCK) {
                // Elapsed milliseconds since the last blast use; the containsKey check guards the
                // !!.
                val lastUseTime = current - lastUseTimes[p.uniqueId]!!
                // Inclusive bound: exactly 150 ms elapsed still cancels, 151 ms does not.
                if(lastUseTime <= 150) {
                    event.isCancelled = true
                }
            }
        }
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        lastUseTimes.remove(event.player.uniqueId)
    }
}
