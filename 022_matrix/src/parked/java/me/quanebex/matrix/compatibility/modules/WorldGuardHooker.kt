/*
 * Cancels MOVE violations for a player shortly after one of their block placements was cancelled
 * close to where they stand. onPlace runs at MONITOR priority and stores a timestamp only when the
 * placement was cancelled, the block is not above the player, it lies within 1.35 on both the x
 * and z axes, and the block under it is not air. onVL reads that timestamp to decide whether to
 * cancel the violation, and onQuit removes the player's entry.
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

class WorldGuardHooker : Listener {

    private val lastPlaceTimes = hashMapOf<UUID, Long>()

    /**
     * MONITOR runs after other listeners have set cancellation, so isCancelled here shows the
     * final outcome of the placement.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onPlace(event: BlockPlaceEvent) {
        val player = event.player
        if (event.isCancelled) {
            val location = player.location
            val block = event.blockPlaced

            // 放置的方块不高于玩家，且水平距离在 1.35 以内
            if (block.y > location.y) {
                return
            }

            // Integer block coordinates are compared with the player's double position, e.g.
            // player x 10.5 and block x 9 gives 1.5, which is over 1.35, so nothing is stored.
            if (Math.abs(block.x - location.x) > 1.35) {
                return
            }

            if (Math.abs(block.z - location.z) > 1.35) {
                return
            }

            // 放置方块下方不能是空气
            val targetBlock = block.getRelative(BlockFace.DOWN)
            if (targetBlock.type == Material.AIR) {
                return
            }

            // Overwrites any earlier time, so only the latest qualifying placement counts.
            lastPlaceTimes[player.uniqueId] = System.currentTimeMillis()
        }
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        lastPlaceTimes.remove(event.player.uniqueId)
    }

    @EventHandler
    fun onVL(event: PlayerViolationEvent) {
        if (event.hackType != HackType.MOVE || !lastPlaceTimes.containsKey(event.player.uniqueId)) {
            return
        }

        // The containsKey check above means an entry exists when it is read here; e.g. stored at
        // 1000 ms, a violation at 1899 ms (899 < 900) is cancelled, and one at 1900 ms is not.
        if (System.currentTimeMillis() - lastPlaceTimes[event.player.uniqueId]!! < 900) {
            event.isCancelled = true
        }
    }
}
