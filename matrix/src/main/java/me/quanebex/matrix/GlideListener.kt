/*
 * Passes each glide toggle by a tracked player to every one of that player's checks, with whether
 * gliding started or stopped.
 */
package me.quanebex.matrix

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityToggleGlideEvent

class GlideListener : Listener {
    @EventHandler
    fun onEntityToggleGlide(event: EntityToggleGlideEvent) {
        if(event.entity !is Player) {
            return;
        }
        val player = event.entity as Player
        // Players with no stored data are ignored.
        val playerData = Matrix.getInstance().playerDataManager.getPlayerData(player.uniqueId) ?: return
        // A check is skipped if its type is disabled, if the player is exempt, or if the type is
        // disabled in the player's world.
        for (check in playerData.checkManager.checks) {
            if (!check.checkType!!.isEnabled()) {
                continue
            }
            if (playerData.isExempt) {
                continue
            }
            if (!check.checkType!!.isEnabledIn(player.world)) {
                continue
            }
            check.onToggleGlide(event.isGliding)
        }
    }
}
