/*
 * Keeps one PlayerData per player in a concurrent map keyed by UUID. Entries are added at
 * construction and on join, and removed on quit. The constructor starts a violation-decay task
 * asynchronously and a check timer on the main thread, registers itself for join and quit events,
 * and then starts LicenseVerifier and refreshes the placeholder state unless the static disabled
 * flag is set. reloadAllPlayers rebuilds every entry from the players who are online.
 */
package me.quanebex.matrix;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import me.quanebex.matrix.condition.placeholders.PlaceholderTimeOnline;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerDataManager implements Listener {

    /**
     * Static, so every instance shares it; it must already be true when the constructor runs to
     * skip the verifier and the placeholder check there.
     */
    public static boolean disabled;

    @Getter
    private final Map<UUID, PlayerData> playerDataMap;

    @Getter
    private final ViolationDecayTask playerDataTask;

    @Getter
    private final CheckTimer tickTask;

    private static final String placeholderId = "";

    public PlayerDataManager() {
        playerDataMap = new ConcurrentHashMap<>();

        this.playerDataTask = new ViolationDecayTask(this);
        // Bukkit timers count in ticks, so a delay and period of 20 run the task once a second,
        // starting after one second.
        playerDataTask.runTaskTimerAsynchronously(Matrix.getInstance(), 20, 20);

        this.tickTask = new CheckTimer();
        // Period 1 runs the timer every tick on the main thread.
        tickTask.runTaskTimer(Matrix.getInstance(), 20, 1);

        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());

        // Players already online when the manager is created fire no join event, so they are added
        // here.
        Bukkit.getOnlinePlayers().forEach(this::addPlayer);

        if (disabled) return;
        LicenseVerifier.INSTANCE.start();

        refreshPlaceholderState();
    }

    public void refreshPlaceholderState() {
        // Enabled only when the time-online placeholder holds an integer
        boolean enableStatus = !PlaceholderTimeOnline.userToken().equals(placeholderId) && MathUtil.isInteger(PlaceholderTimeOnline.userToken());
        // The flag is only ever set to true here, never cleared.
        if (enableStatus) {
            CheckListener.enabled = true;
        }
    }

    public void disable() {
        disabled = true;
    }

    public void reloadAllPlayers() {
        // Clearing first means every player gets a new PlayerData and all earlier per-player state
        // is lost.
        playerDataMap.clear();
        CheckManager.loaded = false;
        Bukkit.getOnlinePlayers().forEach(this::addPlayer);

        if (!disabled) LicenseVerifier.INSTANCE.start();
    }

    @EventHandler
    public void onPlayerJoin(final PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        // The join handler adds nothing if the player is offline, cannot be found by UUID, or the
        // plugin is disabled.
        if (!player.isOnline()) {
            return;
        }

        final Player playerInServer = Bukkit.getPlayer(player.getUniqueId());
        if (playerInServer == null) {
            return;
        }

        if (Matrix.getInstance().isEnabled()) addPlayer(player);
    }

    @EventHandler
    public void onPlayerQuit(final PlayerQuitEvent event) {
        final Player player = event.getPlayer();

        playerDataMap.remove(player.getUniqueId());
    }

    public void removePlayer(UUID uuid) {
        playerDataMap.remove(uuid);
    }

    public void addPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerData playerData = new PlayerData(uuid, player.getName());
        // put replaces any existing entry for the same UUID, so calling this twice resets that
        // player's data.
        playerDataMap.put(uuid, playerData);
    }

    public PlayerData getPlayerData(UUID uuid) {
        return playerDataMap.get(uuid);
    }

    /**
     * A live view backed by the map, so later joins and quits show up in it.
     */
    public Collection<PlayerData> getAllPlayerData() {
        return playerDataMap.values();
    }
}
