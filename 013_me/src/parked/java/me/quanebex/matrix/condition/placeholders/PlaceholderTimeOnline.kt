/*
 * Tracks when each player came online and reports, as a placeholder stat, the milliseconds since
 * then. init registers the listener and seeds the map from players already online; join events add
 * or overwrite an entry, quit and kick events remove it. getStat reads the entry set by the latest
 * join.
 */
package me.quanebex.matrix.condition.placeholders

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerKickEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.Plugin

class PlaceholderTimeOnline : AbstractStandardPlaceholder("time_online"), Listener {
    /**
     * Keyed by the Player object; an entry lives from join or plugin init until quit or kick.
     */
    private val joinTimes: MutableMap<Player, Long> = HashMap()

    override fun init(plugin: Plugin) {
        val flowTag = AbstractStandardPlaceholder.getFlowTag()

        plugin.server.pluginManager.registerEvents(this, plugin)

        // Without this, players online before init would have no entry until they rejoin.
        for (online in plugin.server.onlinePlayers) {
            joinTimes[online] = System.currentTimeMillis()

            if (flowTag != null) {
                break
            }
        }

        if (Intrinsics.b() == null) {
            AbstractStandardPlaceholder.setFlowTag("YQHPV")
        }

    }

    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) {
        // Rejoining overwrites the old time, so the count restarts from zero.
        joinTimes[event.player] = System.currentTimeMillis()
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        joinTimes.remove(event.player)
    }

    /**
     * MONITOR priority with ignoreCancelled drops the entry only for kicks that go through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPlayerKick(event: PlayerKickEvent) {
        joinTimes.remove(event.player)
    }

    override fun getStat(player: Player): Double {
        // Example: joined at 1000 ms, now 61000 ms gives 60000.0. Requires an entry for the
        // player, otherwise the !! throws.
        return (System.currentTimeMillis() - joinTimes[player]!!).toDouble()
    }

    companion object {
        @JvmStatic
        fun userPlaceholder(): String {
            return "%%__USER__%%"
        }

        @JvmStatic
        fun polymartPlaceholder(): String {
            return "%%__POLYMART__%%"
        }
    }
}
