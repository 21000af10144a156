/*
 * Measures how long each player has been online, in milliseconds, as a placeholder stat. init
 * registers this object for events and stamps every player already online with the current time.
 * Join events store a new timestamp, while quit and kick events remove it. getStat subtracts the
 * stored timestamp from the current time, so it must only be called for players in the map, or the
 * non-null assertion throws.
 */
package me.quanebex.matrix.condition.placeholders

import java.util.HashMap

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerKickEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.Plugin

class PlaceholderTimeOnline : AbstractStandardPlaceholder("time_online"), Listener {
    // 记录玩家加入的时间
    private val joinTimes = HashMap<Player, Long>()

    override fun init(plugin: Plugin) {
        plugin.server.pluginManager.registerEvents(this, plugin)
        // 记录在线玩家
        plugin.server.onlinePlayers.forEach {
            joinTimes[it] = System.currentTimeMillis()
        }
    }

    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) {
        joinTimes[event.player] = System.currentTimeMillis()
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        joinTimes.remove(event.player)
    }

    /**
     * At MONITOR priority with ignoreCancelled, removal runs after other handlers and only for
     * kicks that were not cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPlayerKick(event: PlayerKickEvent) {
        joinTimes.remove(event.player)
    }

    /**
     * For example, a player stored at 1000 ms and queried at 61000 ms yields 60000.0.
     */
    override fun getStat(player: Player) = (System.currentTimeMillis() - joinTimes[player]!!).toDouble()

    companion object {
        @JvmStatic
        fun userPlaceholder(): String = "%%__USER__%%"

        @JvmStatic
        fun polymartPlaceholder(): String = "%%__POLYMART__%%"
    }
}
