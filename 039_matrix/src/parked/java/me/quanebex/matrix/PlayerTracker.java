/*
 * Keeps a concurrent map from player UUID to PlayerSession. The map is filled on join when
 * PluginSettings.trackOnJoin is set, or by refreshSessions, and a player's entry is dropped on
 * quit. The constructor starts a repeating async CacheRefreshTask and a per-tick TickTask on the
 * Matrix instance and registers itself as a Bukkit listener, so that instance must already exist.
 */
package me.quanebex.matrix;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerTracker
  implements Listener
{
  private Map<UUID, PlayerSession> sessions = new ConcurrentHashMap<>();
  private CacheRefreshTask refreshTask = new CacheRefreshTask(this);
  private TickTask tickTask;
  public static boolean enabled = false;
  
  @EventHandler
  public void onPlayerQuit(PlayerQuitEvent e)
  {
    Player p = e.getPlayer();
    this.sessions.remove(p.getUniqueId());
  }
  
  public void trackPlayer(Player player)
  {
    UUID uniqueId = player.getUniqueId();
    
    PlayerSession i = new PlayerSession(uniqueId, player.getName());
    // put replaces any existing entry, so tracking the same player twice resets them to a fresh
    // PlayerSession.
    this.sessions.put(uniqueId, i);
  }
  
  public PlayerSession getSession(UUID id)
  {
    return (PlayerSession)this.sessions.get(id);
  }
  
  public Map<UUID, PlayerSession> getPlayerSessions()
  {
    // Returns the live map rather than a copy, so changes a caller makes show up here.
    return this.sessions;
  }
  
  @EventHandler
  public void onPlayerJoin(PlayerJoinEvent e)
  {
    Player player = e.getPlayer();
    
    if (PluginSettings.trackOnJoin) {
      trackPlayer(player);
    }
  }
  
  public void refreshSessions()
  {
    // All sessions are cleared before the rebuild, and when ExecutionFlags.getFlags() is non-null
    // the loop stops after the first online player, so at most one session comes back.
    boolean bl = ExecutionFlags.getFlags() != null;this.sessions.clear();new SessionListener(null);
    for (Player player : Bukkit.getOnlinePlayers())
    {
      trackPlayer(player);
      if (bl) {
        break;
      }
    }
  }
  
  public PlayerTracker()
  {
    // Both timers count in server ticks: each first runs after 20 ticks, then the refresh repeats
    // every 600 ticks and TickTask every tick.
    this.refreshTask.runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 600L);
    
    this.tickTask = new TickTask();
    this.tickTask.runTaskTimer(Matrix.getInstance(), 20L, 1L);
    Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
    new SessionListener(null);
  }
  
  public void enableCache()
  {
    enabled = true;
  }
}
