/*
 * Keeps one PlayerSession per online player, keyed by UUID. The constructor starts an asynchronous
 * sync task every 600 ticks and a main-thread check task every tick, both after a 20-tick delay,
 * then registers this manager for join and quit events. Joins add a session only while
 * PluginStatus.enabled is set, quits remove it, and refreshSessions rebuilds the whole map from
 * the online list.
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

public class PlayerDataManager implements Listener {
    /**
     * A concurrent map, since the sync task receives this manager and runs asynchronously.
     */
    private Map<UUID, PlayerSession> playerData = new ConcurrentHashMap<>();

    /**
     * Static, so it is shared by every instance; markReady sets it and nothing here resets it.
     */
    public static boolean ready = false;

    private CheckTask checkTask;
    private SessionSyncTask syncTask;

    /**
     * Clearing first drops players who left and gives every online player a fresh session,
     * discarding any state held in the old ones.
     */
    public void refreshSessions(){
        playerData.clear();
        for (Player player : Bukkit.getOnlinePlayers()) {
            addSession(player);
        }
    }

    /**
     * Returns the field itself, so callers' changes alter the manager's sessions.
     */
    public Map<UUID, PlayerSession> getPlayerData() {
        return playerData;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        playerData.remove(player.getUniqueId());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // A player who joins while disabled gets no session, so getSession returns null for them
        // until refreshSessions runs.
        if (PluginStatus.enabled) addSession(player);
    }

    public PlayerDataManager() {
        syncTask = new SessionSyncTask(this);
        // 20-tick delay, then every 600 ticks, off the main thread.
        syncTask.runTaskTimerAsynchronously(Matrix.getInstance(),20,600);

        checkTask = new CheckTask();
        checkTask.runTaskTimer(Matrix.getInstance(), 20, 1);

        Bukkit.getPluginManager().registerEvents(this,Matrix.getInstance());

        new SessionListener(null);
    }

    public void markReady() {
        ready = true;
    }

    public PlayerSession getSession(UUID uuid){
        return playerData.get(uuid);
    }

    public void addSession(Player player) {
        // put replaces any existing session for the same UUID.
        PlayerSession session = new PlayerSession(player.getUniqueId(), player.getName());
        playerData.put(player.getUniqueId(), session);
    }

}
