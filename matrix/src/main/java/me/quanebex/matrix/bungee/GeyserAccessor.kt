/*
 * Tells whether a BungeeCord proxy player is also tracked by the running Geyser connector.
 */
package me.quanebex.matrix.bungee

import net.md_5.bungee.api.connection.ProxiedPlayer

import org.geysermc.connector.GeyserConnector

object GeyserAccessor {
    @JvmStatic
    fun isBedrockPlayer(proxiedPlayer: ProxiedPlayer): Boolean {
        // A non-null lookup by the player's UUID means Geyser knows them.
        return GeyserConnector.getInstance().getPlayerByUuid(proxiedPlayer.uniqueId) != null
    }
}
