/*
 * Tells whether a Velocity player joined through Geyser by looking up their UUID.
 */
package me.quanebex.matrix.velocity

import com.velocitypowered.api.proxy.Player

import org.geysermc.connector.GeyserConnector

object GeyserAccessor {
    @JvmStatic
    fun isBedrockPlayer(player: Player): Boolean {
        // Any Geyser session found for this UUID counts as a Bedrock player.
        return GeyserConnector.getInstance().getPlayerByUuid(player.uniqueId) != null
    }
}
