/*
 * Keeps one PlayerData record per online player, keyed by UUID, in a concurrent map. Joins add a
 * record only once Settings.ready is set, and quits remove it. refreshPlayers rebuilds the whole
 * map from the online player list. The constructor starts an async cleanup task that is handed
 * this listener, starts a synchronous refresh task that runs every tick, and then registers the
 * listener with Bukkit.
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
     * A concurrent map is used because the cleanup task gets this listener and runs off the main
     * thread, while join and quit events change the map on it.
     */
    private Map<UUID, PlayerData> playerData;
    private CleanupTask cleanupTask;
    private RefreshTask refreshTask;
    /**
     * This flag is static, so it is shared by every instance; it starts false and only markLoaded
     * sets it.
     */
    public static boolean loaded;
    
    static {
        PlayerDataListener.loaded = false;
    }
    
    public void markLoaded() {
        PlayerDataListener.loaded = true;
    }
    
    public Map<UUID, PlayerData> getPlayerData() {
        return this.playerData;
    }
    
    public void addPlayer(final Player player) {
        final UUID uuid = player.getUniqueId();
        final PlayerData data = new PlayerData(uuid, player.getName());
        // put replaces any record already stored under this UUID, so adding a tracked player again
        // resets its data to a new record.
        this.playerData.put(uuid, data);
    }
    
    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        final Player player = event.getPlayer();
        this.playerData.remove(player.getUniqueId());
    }
    
    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        // A player who joins before Settings.ready gets no record until refreshPlayers adds them.
        if (Settings.ready) {
            this.addPlayer(player);
        }
    }
    
    public PlayerDataListener() {
        this.playerData = new ConcurrentHashMap<>();
        this.cleanupTask = new CleanupTask(this);
        // Delays are in ticks: the first run is after 20 ticks, then it repeats every 600 ticks,
        // which is 30 seconds at 20 ticks per second.
        this.cleanupTask.runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 600L);
        this.refreshTask = new RefreshTask();
        this.refreshTask.runTaskTimer(Matrix.getInstance(), 20L, 1L);
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        new Bootstrap(null);
    }
    
    public void refreshPlayers() {
        final int[] flags = Guard.getFlags();
        // Clearing first drops players who have left and gives every online player a fresh record.
        this.playerData.clear();
        new Bootstrap(null);
        for (final Player player : Bukkit.getOnlinePlayers()) {
            this.addPlayer(player);
            if (flags == null) {
                break;
            }
        }
    }
    
    public PlayerData getPlayerData(final UUID uuid) {
        // Returns null for a player with no record; callers in MatrixAPI dereference the result.
        return this.playerData.get(uuid);
    }
}
