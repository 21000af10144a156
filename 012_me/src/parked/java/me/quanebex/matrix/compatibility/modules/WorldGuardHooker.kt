/*
 * Suppresses movement violations right after a cancelled block placement at or below the player's
 * feet. onPlace stamps the time per player in lastPlaceTimes, onVL reads it to cancel a MOVE
 * violation within 900 ms, and onQuit drops the entry so the map does not keep players who left.
 */
package me.quanebex.matrix.compatibility.modules

import java.util.HashMap
import java.util.UUID

import me.quanebex.matrix.api.HackType
import me.quanebex.matrix.api.events.PlayerViolationEvent

import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.player.PlayerQuitEvent

import kotlin.math.abs

class WorldGuardHooker : Listener {
    private val lastPlaceTimes = HashMap<UUID, Long>()

    /**
     * MONITOR runs after all other priorities, so isCancelled here reflects what other handlers
     * decided.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onPlace(event: BlockPlaceEvent) {
        val player = event.player

        // Only cancelled placements are tracked
        if (!event.isCancelled) return

        // Check place at foot
        val playerLocation = player.location
        val placeBlock = event.blockPlaced

        // Block y is an integer row while player y is a double; only placements at or below the
        // feet row go on.
        if (placeBlock.y > playerLocation.y) return
        // Get XZ distance
        if (abs(placeBlock.x - playerLocation.x) > 1.35) return
        // Example: player at x 10.5 and block x 9 gives 1.5, over 1.35, so it is skipped; block x
        // 10 gives 0.5 and passes.
        if (abs(placeBlock.z - playerLocation.z) > 1.35) return

        // Skip if there is nothing below the placed block
        val below = placeBlock.getRelative(BlockFace.DOWN)
        if (below.type == Material.AIR) return
        return lastPlaceTimes.set(player.uniqueId, System.currentTimeMillis())
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        lastPlaceTimes.remove(event.player.uniqueId)
    }

    @EventHandler
    fun onVL(event: PlayerViolationEvent) {
        if (event.hackType != HackType.MOVE) return
        if (!lastPlaceTimes.containsKey(event.player.uniqueId)) return
        // Holds elapsed milliseconds since the recorded placement; the containsKey check above
        // keeps the !! from failing.
        val lastPlaceTime = System.currentTimeMillis() - lastPlaceTimes[event.player.uniqueId]!!

        // A placement stamped 500 ms ago cancels the flag; one stamped 900 ms ago does not.
        if(lastPlaceTime < 900) {
            event.isCancelled = true
        }
    }
}
