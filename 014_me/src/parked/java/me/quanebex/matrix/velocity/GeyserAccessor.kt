package me.quanebex.matrix.velocity

import com.velocitypowered.api.proxy.Player

import org.geysermc.connector.GeyserConnector

object GeyserAccessor {
    /*
     * To see if the player is bedrock player
     */
    @JvmStatic
    public fun isBedrockPlayer(player: Player): Boolean {
        // A non-null result means Geyser holds a session for this UUID.
        return GeyserConnector.getInstance().getPlayerByUuid(player.getUniqueId()) != null
    }
}
