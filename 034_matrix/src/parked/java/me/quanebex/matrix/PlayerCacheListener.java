/*
 * Keeps a map from UUID to PlayerData for online players, filled on join and cleared of quitting
 * players, and starts the timed work. Construction schedules a PeriodicTask holding this listener
 * and a per-tick TickTask, registers the handlers and creates a StartupHook, so a second instance
 * would repeat all of these.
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

public class PlayerCacheListener implements Listener {

    private TickTask syncTask;
    private PeriodicTask asyncTask;
    public static boolean ready = false;
    /**
     * ConcurrentHashMap allows access from the asynchronous timer thread and event handlers at
     * once; it rejects null keys, so getPlayerData(null) throws.
     */
    private Map<UUID, PlayerData> players = new ConcurrentHashMap<>();
    public PlayerCacheListener(){
        this.asyncTask = new PeriodicTask(this);
        // Timings are in ticks: the first run comes after 20, then one every 600 off the main
        // thread; the TickTask below runs every tick on it.
        this.asyncTask.runTaskTimerAsynchronously(Matrix.getInstance(), 20, 600);
        this.syncTask = new TickTask();
        this.syncTask.runTaskTimer(Matrix.getInstance(), 20, 1);
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        new StartupHook(null);
    }

    public PlayerData getPlayerData(UUID uuid){
        return players.get(uuid);
    }

    public void refreshPlayers(){
        // Clears first, so departed players are dropped; when FlowKeys.secondary() is zero the
        // loop stops after re-adding the first online player.
        players.clear();
        int amount = FlowKeys.secondary();
        for(Player player : Bukkit.getOnlinePlayers()){
            addPlayer(player);
            if(amount == 0){
                break;
            }
        }
    }

    public Map<UUID, PlayerData> getPlayers() {
        return players;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event){
        Player player = event.getPlayer();
        players.remove(player.getUniqueId());
    }

    public void markReady(){
        ready = true;
    }

    public void addPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerData playerData = new PlayerData(uuid, player.getName());
        // put replaces any existing entry with a fresh PlayerData, discarding earlier state for
        // that UUID.
        players.put(uuid, playerData);
    }


    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event){
        Player player = event.getPlayer();
        if(PluginState.enabled)
            addPlayer(player);
    }

}
