/*
 * Tracks one PlayerSession per online player in a concurrent map keyed by UUID, adding entries on
 * join or through addOnlinePlayers and removing them on quit. The constructor builds the map,
 * starts an asynchronous task (given this listener) every 600 ticks and a main-thread task every
 * tick, both after 20 ticks, then registers the join and quit handlers. Every method first checks
 * StringUtil's marker and the static halted flag, and does nothing or returns null while either is
 * set.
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

public class PlayerSessionListener implements Listener
{
    public static boolean halted;
    public static boolean stopped;
    private Map<UUID, PlayerSession> sessions;
    private TickSessionTask tickTask;
    private AsyncSessionTask asyncTask;
    
    static {
        // At class load halted is still false, so stopped starts false; stop() is the only method
        // here that sets it true.
        if (!PlayerSessionListener.halted) {
            PlayerSessionListener.stopped = false;
        }
    }
    
    public PlayerSessionListener() {
        // The map is created first because the asynchronous task is handed this listener on the
        // next line.
        this.sessions = new ConcurrentHashMap<>();
        (this.asyncTask = new AsyncSessionTask(this)).runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 600L);
        (this.tickTask = new TickSessionTask()).runTaskTimer(Matrix.getInstance(), 20L, 1L);
        // Events are registered only after the map and both tasks exist, so the handlers never see
        // an uninitialised map.
        Bukkit.getPluginManager().registerEvents((Listener)this, Matrix.getInstance());
        new SessionManager(null);
    }
    
    public void addOnlinePlayers() {
        // a non-null marker or the halted flag turns every method into a no-op
        if (StringUtil.getMarker() != null || PlayerSessionListener.halted) {
            return;
        }
        // Clearing first drops sessions of players who have left, and every online player then
        // gets a fresh session.
        this.sessions.clear();
        for (final Player player : Bukkit.getOnlinePlayers()) {
            this.registerPlayer(player);
        }
    }
    
    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        if (StringUtil.getMarker() != null || PlayerSessionListener.halted) {
            return;
        }
        final Player player = event.getPlayer();
        // Removing a UUID that has no session does nothing.
        this.sessions.remove(player.getUniqueId());
    }
    
    public Map<UUID, PlayerSession> getSessions() {
        if (StringUtil.getMarker() != null || PlayerSessionListener.halted) {
            // Callers must handle null here while the guard is active.
            return null;
        }
        return this.sessions;
    }
    
    public void stop() {
        if (StringUtil.getMarker() != null || PlayerSessionListener.halted) {
            return;
        }
        PlayerSessionListener.stopped = true;
    }
    
    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        if (StringUtil.getMarker() != null || PlayerSessionListener.halted) {
            return;
        }
        final Player player = event.getPlayer();
        // Players joining before PluginState.ready is set get no session; addOnlinePlayers can
        // register them later.
        if (!PluginState.ready) {
            return;
        }
        this.registerPlayer(player);
    }
    
    public PlayerSession getSession(final UUID uuid) {
        if (StringUtil.getMarker() != null || PlayerSessionListener.halted) {
            return null;
        }
        return this.sessions.get(uuid);
    }
    
    public void registerPlayer(final Player player) {
        if (StringUtil.getMarker() != null || PlayerSessionListener.halted) {
            return;
        }
        final UUID uuid = player.getUniqueId();
        final PlayerSession session = new PlayerSession(uuid, player.getName());
        // put replaces any existing session for the same UUID.
        this.sessions.put(uuid, session);
    }
}
