/*
 * Keeps one Arena record per online player, keyed by UUID. A record is added on join when
 * PluginConfig.enabled is set and removed on quit. Construction starts two repeating scheduler
 * tasks and registers the listener, so Matrix.getInstance() must already return the plugin. The
 * listener itself is handed to an ExpiryTask that is scheduled off the main thread.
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

public class PlayerDataListener implements Listener {
    /**
     * A ConcurrentHashMap, since this listener is also passed to a task scheduled asynchronously.
     */
    private Map<UUID, Arena> players;
    private ExpiryTask cleanupTask;
    private TickTask tickTask;
    public static boolean enabled;
    
    public void addPlayer(final Player player) {
        final UUID uuid = player.getUniqueId();
        final Arena data = new Arena(uuid, player.getName());
        this.players.put(uuid, data);
    }
    
    /**
     * Returns the live map, so callers see later joins and quits.
     */
    public Map<UUID, Arena> getPlayers() {
        return this.players;
    }
    
    @EventHandler
    public void onPlayerQuit(final PlayerQuitEvent event) {
        final Player player = event.getPlayer();
        this.players.remove(player.getUniqueId());
    }
    
    public PlayerDataListener() {
        this.players = new ConcurrentHashMap<>();
        this.cleanupTask = new ExpiryTask(this);
        // First run after 20 ticks, then every 600 ticks (30 seconds at the normal 20 ticks per
        // second), off the main thread.
        this.cleanupTask.runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 600L);
        this.tickTask = new TickTask();
        this.tickTask.runTaskTimer(Matrix.getInstance(), 20L, 1L);
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        new ArenaManager(null);
    }
    
    public Arena getPlayer(final UUID uuid) {
        return this.players.get(uuid);
    }
    
    /**
     * Rebuilds the map from the players currently online. A nonzero ControlFlags.flagA() stops it
     * after the first player.
     */
    public void reloadPlayers() {
        final int flag = ControlFlags.flagA();
        this.players.clear();
        for (final Player player : Bukkit.getOnlinePlayers()) {
            this.addPlayer(player);
            if (flag != 0) {
                break;
            }
        }
    }
    
    public void enable() {
        PlayerDataListener.enabled = true;
    }
    
    static {
        PlayerDataListener.enabled = false;
    }
    
    @EventHandler
    public void onPlayerJoin(final PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        if (PluginConfig.enabled) {
            this.addPlayer(player);
        }
    }
}
