/*
 * Keeps one PlayerSession per tracked player, keyed by UUID. Joins add a session only once
 * PluginState.ready is set, quits remove it, and refreshPlayers rebuilds the map from the online
 * players. The constructor starts two repeating tasks and registers the join and quit handlers.
 * The ConcurrentHashMap can be read from the main thread and from asynchronous tasks without
 * outside locking.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerDataManager implements Listener {
    private SessionTicker saveTask;
    private Map<UUID, PlayerSession> players;
    public static boolean enabled = false;
    private RefreshTask refreshTask;

    public PlayerDataManager() {
        this.players = new ConcurrentHashMap<>();
        this.saveTask = new SessionTicker(this);
        // After 20 ticks, runs every 600 ticks off the main thread, which is every 30 seconds at
        // 20 ticks per second.
        this.saveTask.runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 600L);
        this.refreshTask = new RefreshTask();
        // Runs on the main thread every tick after a 20-tick delay.
        this.refreshTask.runTaskTimer(Matrix.getInstance(), 20L, 1L);
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        new PlayerSettings(null);
    }

    public void refreshPlayers() {
        // Clearing first drops sessions of players who left; every online player then gets a fresh
        // session, and earlier session state is lost.
        this.players.clear();
        new PlayerSettings(null);
        Iterator iterator = Bukkit.getOnlinePlayers().iterator();

        while(iterator.hasNext()) {
            Player player = (Player)iterator.next();
            this.addPlayer(player);
        }

    }

    public void enable() {
        // The flag is static, so one call affects every instance.
        enabled = true;
    }

    public void addPlayer(Player player) {
        UUID uniqueId = player.getUniqueId();
        PlayerSession session = new PlayerSession(uniqueId, player.getName());
        // put replaces any session already stored for this UUID.
        this.players.put(uniqueId, session);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        this.players.remove(player.getUniqueId());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Players who join before the ready flag get no session here; refreshPlayers adds all
        // online players.
        if (PluginState.ready) {
            this.addPlayer(player);
        }

    }

    public PlayerSession getPlayerData(UUID uniqueId) {
        // Returns null for a UUID with no session.
        return this.players.get(uniqueId);
    }

    public Map<UUID, PlayerSession> getPlayers() {
        // Returns the live map, so changes made by callers affect this manager.
        return this.players;
    }
}
