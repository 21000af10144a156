/*
 * Suppresses movement flags shortly after a denied block placement at or below a player's feet.
 * onPlace stores a per-player timestamp, onVL cancels MOVE violations within 900 ms of it, and
 * onQuit removes the player's entry.
 */
package me.quanebex.matrix.compatibility.modules

import me.quanebex.matrix.api.HackType
import me.quanebex.matrix.api.events.PlayerViolationEvent
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.player.PlayerQuitEvent
import java.util.UUID
import kotlin.math.abs

class WorldGuardHooker : Listener {
    private val lastPlaceTimes = hashMapOf<UUID, Long>()

    /**
     * MONITOR runs after other listeners, so isCancelled shows whether any of them denied the
     * placement.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onPlace(event: BlockPlaceEvent) {
        val player = event.player
        // A denied placement right under the player's feet can make them drop; remember when it happened
        if (event.isCancelled) {
            val location = player.location
            val block = event.blockPlaced
            if (block.y > location.y) return
            // Each horizontal axis is checked separately against 1.35 blocks; a player at x 10.5
            // and a block at x 11 differ by 0.5 and pass.
            if (abs((block.x - location.x).toDouble()) > 1.35) return
            if (abs((block.z - location.z).toDouble()) > 1.35) return
            val relative = block.getRelative(BlockFace.DOWN)
            // The placed block must have a non-air block beneath it to count.
            if (relative.type == Material.AIR) return
            lastPlaceTimes[player.uniqueId] = System.currentTimeMillis()
        }
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        lastPlaceTimes.remove(event.player.uniqueId)
    }

    @EventHandler
    fun onVL(event: PlayerViolationEvent) {
        if (event.hackType == HackType.MOVE && lastPlaceTimes.containsKey(event.player.uniqueId)) {
            // The assertion relies on the containsKey check; the entry stays, so every MOVE flag
            // keeps being compared with the latest stored time.
            val delay: Long = System.currentTimeMillis() - lastPlaceTimes[event.player.uniqueId]!!
            if (delay < 900L) {
                event.isCancelled = true
            }
        }
    }
}
