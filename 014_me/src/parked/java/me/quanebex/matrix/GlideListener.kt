/*
 * Relays a Bukkit glide start or stop for a player to each of that player's checks. A check is
 * skipped when its type is disabled, the player is exempt, or the type is off in the player's
 * world.
 */
package me.quanebex.matrix

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityToggleGlideEvent

class GlideListener : Listener {

    @EventHandler
    fun onGlideToggle(event: EntityToggleGlideEvent) {
        val entity = event.getEntity()

        // Check player and data
        if (entity !is Player) return
        val player = entity
        // Non-players and players without tracked data return before any check runs.
        val playerData: PlayerData? = Matrix.getInstance().getPlayerDataManager().getPlayerData(player.getUniqueId())
        if (playerData == null) return

        // Process checks
        playerData.getCheckManager().getChecks()
            .forEach { c: Check? ->
                if (!c!!.checkType.isEnabled()) return@forEach
                // Exemption is tested inside the loop, so an exempt player has every check skipped
                // one by one.
                if (playerData.isExempt()) return@forEach
                if (!c.checkType.isEnabledInWorld(player.getWorld())) return@forEach  // world disabled

                // Check it!
                c.onToggleGlide(event.isGliding()) // true: start glide false: stop glide
            }
    }
}
