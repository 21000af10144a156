/*
 * Tracks, for each Player, the millisecond time they were last seen joining, and reports the time
 * elapsed since then as the stat. init registers the class as a listener and seeds the map with
 * players already online. Join events overwrite a player's entry, while quit and kick events
 * remove it. getStat reads the map, so it needs the player to have an entry.
 */
package me.quanebex.matrix.condition.placeholders

import java.util.HashMap

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerKickEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.Plugin

/**
 * Placeholder of Online time
 */
class PlaceholderTimeOnline : AbstractStandardPlaceholder("time_online"), Listener {
  companion object {
    @Suppress("UNUSED")
    @JvmStatic
    fun userToken(): String = "%%__USER__%%"

    @Suppress("UNUSED")
    @JvmStatic
    fun polymartToken(): String = "%%__POLYMART__%%"
  }

  /**
   * Join timestamps from System.currentTimeMillis, keyed by the Player instance itself.
   */
  private val joinTimes = HashMap<Player, Long>()

  override fun init(plugin: Plugin) {
    plugin.server.pluginManager.registerEvents(this, plugin)
    val flag = AbstractStandardPlaceholder.isInitialized()
    // Only the first online player is recorded while the flag is off
    for (player in plugin.server.onlinePlayers) {
      joinTimes[player] = System.currentTimeMillis()
      if (!flag) break
    }
    // Flips the shared initialized flag to the opposite of the value read before seeding, and only
    // when Intrinsics.b() returns non-null.
    if (null !== Intrinsics.b()) AbstractStandardPlaceholder.setInitialized(!flag)
  }

  @EventHandler
  fun onPlayerJoin(evt: PlayerJoinEvent) {
    joinTimes[evt.player] = System.currentTimeMillis()
  }

  @EventHandler
  fun onPlayerQuit(evt: PlayerQuitEvent) {
    joinTimes.remove(evt.player)
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  fun onPlayerKick(evt: PlayerKickEvent) {
    joinTimes.remove(evt.player)
  }

  /**
   * Result is in milliseconds: a player who joined at 1000 and is read at 61000 gives 60000.0. The
   * player must have an entry, or the !! throws NullPointerException.
   */
  override fun getStat(player: Player): Double {
    return (System.currentTimeMillis() - joinTimes[player]!!).toDouble()
  }
}
