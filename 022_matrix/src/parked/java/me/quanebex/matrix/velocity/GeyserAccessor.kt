/*
 * Checks whether a Velocity player has a Geyser connector session by UUID, letting lookup failures
 * propagate to the caller.
 */
package me.quanebex.matrix.velocity

import com.velocitypowered.api.proxy.Player
import org.geysermc.connector.GeyserConnector
import kotlin.jvm.JvmStatic

object GeyserAccessor {
    /**
     * Exposed as a static method so Java callers need no INSTANCE reference.
     */
    @JvmStatic
    fun isBedrockPlayer(player: Player) = try {
        GeyserConnector.getInstance().getPlayerByUuid(player.uniqueId) != null
    } catch (e: RuntimeException) {
        throw unwrapException(e)
    }

    // Hands the exception back unchanged
    private fun unwrapException(e: RuntimeException): RuntimeException {
        return e
    }
}
