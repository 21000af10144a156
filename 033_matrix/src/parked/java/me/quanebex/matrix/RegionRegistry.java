/*
 * Keeps one PlayerData record per online player, keyed by UUID, added on join and dropped on quit.
 * On construction it also starts a repeating asynchronous TimeoutTask and a per-tick TickTask, and
 * registers itself for player events. getPlayerMap hands out the live ConcurrentHashMap itself, so
 * callers share this state.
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

public class RegionRegistry implements Listener {

    private TimeoutTask asyncTask;
    private TickTask tickTask;
    /**
     * Static, and set only by stop; nothing in this class reads it.
     */
    public static boolean stopped = false;
    private Map<UUID, PlayerData> playerData;

    /**
     * Replaces any record already stored under the same UUID with a fresh one.
     */
    public void registerPlayer(Player player) {
        UUID playerUUID = player.getUniqueId();
        PlayerData data = new PlayerData(playerUUID, player.getName());
        playerData.put(playerUUID, data);
    }

    public RegionRegistry() {
        playerData = new ConcurrentHashMap<>();

        asyncTask = new TimeoutTask(this);
        // First run after 20 ticks, then every 600 ticks, off the main thread.
        asyncTask.runTaskTimerAsynchronously(Matrix.getInstance(), 20L, 600L);

        tickTask = new TickTask();
        tickTask.runTaskTimer(Matrix.getInstance(), 20L, 1L);

        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());

        new ServerSync(null);
    }

    public TimeoutTask getAsyncTask() {
        return asyncTask;
    }

    /**
     * Re-registers everyone online without the FeatureFlags check that onPlayerJoin applies.
     */
    public void reloadPlayers() {
        playerData.clear();

        new ServerSync(null);

        for (Player player : Bukkit.getOnlinePlayers()) {
            registerPlayer(player);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // With the flag off, a joining player gets no record and getPlayerData returns null for
        // them.
        if (FeatureFlags.enabled) {
            registerPlayer(player);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        playerData.remove(player.getUniqueId());
    }

    public Map<UUID, PlayerData> getPlayerMap() {
        return playerData;
    }

    public PlayerData getPlayerData(UUID uuid) {
        return playerData.get(uuid);
    }

    public TickTask getTickTask() {
        return tickTask;
    }

    public void stop() {
        stopped = true;
    }
}
