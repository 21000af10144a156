package me.quanebex.matrix.velocity

import com.velocitypowered.api.proxy.Player

import org.geysermc.connector.GeyserConnector

object GeyserAccessor {
    // A player is on Bedrock when Geyser knows a session for their UUID
    @JvmStatic
    fun isBedrockPlayer(player: Player): Boolean {
        // Players with no Geyser session for their UUID count as non-Bedrock.
        return GeyserConnector.getInstance().getPlayerByUuid(player.uniqueId) != null
    }
}
