/*
 * Reports whether a Bukkit player is known to the Geyser connector by UUID, which marks them as a
 * Bedrock player.
 */
package me.quanebex.matrix

import org.bukkit.entity.Player
import org.geysermc.connector.GeyserConnector

object BedrockPlayers {
    @JvmStatic
    fun isBedrockPlayer(player: Player): Boolean {
        return GeyserConnector.getInstance().getPlayerByUuid(player.uniqueId) != null
    }
}
