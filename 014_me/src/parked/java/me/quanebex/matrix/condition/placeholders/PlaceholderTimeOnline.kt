/*
 * Records, per player, the wall-clock millisecond at which they were seen coming online, and
 * reports the time elapsed since then as this placeholder's stat. init registers the object as an
 * event listener and seeds the map from players already online. Join events then add entries, quit
 * and kick events drop them, and getStat reads the map, so getStat needs an entry for the player
 * it is given.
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
     * Keyed by the Player object; an entry lives from join (or init) until quit or kick.
     */
    private val joinTimes = HashMap<Player, Long>()

    override fun init(plugin: Plugin) {
        plugin.server.pluginManager.registerEvents(this, plugin)
        val loopEnabled = AbstractStandardPlaceholder.isLoopEnabled()
        // Init join times for online players
        for (player in plugin.server.onlinePlayers) {
            joinTimes.put(player, System.currentTimeMillis())
            if (!loopEnabled) break
        }
        if (Intrinsics.a() != 0) return
        AbstractStandardPlaceholder.setLoopEnabled(!loopEnabled)
    }

    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) {
        // A rejoin overwrites any earlier entry, so the timer restarts from zero.
        joinTimes[event.player] = System.currentTimeMillis()
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        joinTimes.remove(event.player)
    }

    /**
     * With MONITOR priority and ignoreCancelled, the entry is removed only for kicks no other
     * handler cancelled; a cancelled kick leaves the player online and keeps the entry.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPlayerKick(event: PlayerKickEvent) {
        joinTimes.remove(event.player)
    }

    /**
     * Milliseconds since the stored time, e.g. stored 1000 and read at 61000 gives 60000.0; the !!
     * throws if the player has no entry.
     */
    override fun getStat(player: Player) = (System.currentTimeMillis() - joinTimes[player]!!).toDouble()

    companion object {
        @JvmStatic
        fun getUserPlaceholder(): String {
            return "%%__USER__%%"
        }

        @JvmStatic
        fun getPolymartPlaceholder(): String {
            return "%%__POLYMART__%%"
        }
    }
}
