/*
 * Cancels MOVE violations for players who recently had a block placement cancelled at or beneath
 * their position. onPlace records the time of each qualifying cancelled placement per player UUID.
 * onVL cancels MOVE flags raised within 900 ms of that record, and onQuit drops the entry.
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

class WorldGuardHooker : Listener {
    private val lastPlaceTimes = HashMap<UUID, Long>()

    /**
     * MONITOR priority lets it read the final cancelled state after other listeners have run.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onPlace(event: BlockPlaceEvent) {
        val player = event.player

        // Only cancelled placements close to and not above the player are remembered
        if (!event.isCancelled) return

        val playerLocation = player.location
        val block = event.blockPlaced

        // The block must sit no higher than the player's feet and within 1.35 blocks on each
        // horizontal axis. For example, at x=10.5 a block at x=10 or 11 passes (0.5), but x=9
        // fails (1.5).
        if (block.y > playerLocation.y) return
        if (Math.abs(block.x - playerLocation.x) > 1.35) return
        if (Math.abs(block.z - playerLocation.z) > 1.35) return
        if (block.getRelative(BlockFace.DOWN).type == Material.AIR) return

        lastPlaceTimes[player.getUniqueId()] = System.currentTimeMillis()
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        val player = event.player
        lastPlaceTimes.remove(player.uniqueId)
    }

    @EventHandler
    fun onVL(event: PlayerViolationEvent) {
        if (event.hackType !== HackType.MOVE) return
        if (!lastPlaceTimes.containsKey(event.player.uniqueId)) return
        val delay = System.currentTimeMillis() - lastPlaceTimes[event.player.uniqueId]!!
        // Example: a placement recorded at 1000 ms and a MOVE flag at 1800 ms gives 800, which
        // cancels the flag.
        if (delay < 900) {
            event.isCancelled = true
        }
    }
}
