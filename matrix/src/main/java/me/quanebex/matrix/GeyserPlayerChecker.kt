/*
 * Reports whether a Bukkit player is a Bedrock player by looking up the player's UUID among the
 * Geyser connector's sessions; a found session means true.
 */
package me.quanebex.matrix

import org.bukkit.entity.Player
import org.geysermc.connector.GeyserConnector
import org.geysermc.connector.network.session.GeyserSession

object GeyserPlayerChecker {
    /**
     * Check Bedrock player
     *
     * @param player player object
     * @return Is Bedrock player?
     */
    @JvmStatic
    fun isBedrockPlayer(player: Player):Boolean {
        val api: GeyserConnector = GeyserConnector.getInstance()
        val geyserPlayer: GeyserSession? = api.getPlayerByUuid(player.uniqueId)
        // A null session means Geyser holds no session for this UUID, so the player counts as
        // non-Bedrock.
        if (geyserPlayer == null) {
            return false
        } else {
            return true
        }
    }
}
