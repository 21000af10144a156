/*
 * Tracks how long each player has been online, in milliseconds, as the "time_online" placeholder
 * value. init registers this object as a listener and stamps every player already online with the
 * current time. Join events add a stamp, quit and kick events remove it, and getStat subtracts the
 * stored stamp from the current clock.
 */
package me.quanebex.matrix.condition.placeholders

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
     * Keyed by the Player object; an entry exists only between join (or init) and quit or kick.
     */
    private val joinTimes = HashMap<Player, Long>()

    override fun init(plugin: Plugin) {
        plugin.server.pluginManager.registerEvents(this, plugin)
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
     * With MONITOR priority and ignoreCancelled, the entry is dropped only after all other
     * handlers have run, and only for kicks that none of them cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPlayerKick(event: PlayerKickEvent) {
        joinTimes.remove(event.player)
    }

    override fun getStat(player: Player): Double {
        // Example: a player stamped at 1,000,000 ms and queried at 1,090,000 ms gives 90000.0,
        // which is raw milliseconds with no conversion to seconds.
        return (System.currentTimeMillis() - joinTimes[player]!!).toDouble()
    }

    companion object {
        @JvmStatic
        val userPlaceholder
            get() = "%%__USER__%%"
        @JvmStatic
        val polymartPlaceholder
            get() = "%%__POLYMART__%%"
    }
}
