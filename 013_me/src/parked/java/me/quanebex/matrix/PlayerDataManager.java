/*
 * Keeps one PlayerData per online player, keyed by UUID, and starts the timers and checks that run
 * over those players. The constructor schedules an asynchronous task and a per-tick Cooldown task,
 * registers this listener for join and quit events, and adds the players already online. A join
 * adds or replaces a player's entry and a quit removes it. reload resets each ForceFieldCheck and
 * then clears and rebuilds the map, while checkLicense compares a PlaceholderTimeOnline value with
 * the string built in the static initializer to set CheckDispatcher.debug.
 */
package me.quanebex.matrix;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.quanebex.matrix.condition.placeholders.PlaceholderTimeOnline;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerDataManager implements Listener {
    public static boolean disabled = false;
    /**
     * A ConcurrentHashMap, so entries can be read and changed from the async timer thread and from
     * the main thread without outside locking.
     */
    private final Map<UUID, PlayerData> playerData = new ConcurrentHashMap<>();
    private final AsyncTickTask asyncTask;
    private final Cooldown tickTask;
    private static final String expectedValue;

    public PlayerDataManager() {
        boolean publicBuild = PlayerData.isPublicBuild();
        this.asyncTask = new AsyncTickTask(this);
        // Delays and periods are in server ticks: the async task first runs after 20 ticks and
        // then every 20 ticks, while the Cooldown task below runs every tick.
        asyncTask.runTaskTimerAsynchronously(Matrix.getInstance(), 20, 20);

        this.tickTask = new Cooldown();
        tickTask.runTaskTimer(Matrix.getInstance(), 20, 1);

        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        // Players who are already online when the manager is built never fire a join event, so
        // they are added here directly.
        Bukkit.getOnlinePlayers().forEach(this::addPlayer);
        new CheckManager(null);
        // In a non-public build, a disabled manager returns here and skips both CheckScheduler and
        // checkLicense; a public build never starts CheckScheduler from the constructor.
        if (!publicBuild) {
            if (disabled) return;
            CheckScheduler.start();
        }
        checkLicense();
    }

    public void checkLicense() {
        boolean debugEnabled = PlayerData.isDebugEnabled();
        // With debug off, CheckDispatcher.debug becomes whether the value equals expectedValue.
        // With debug on, an exact match returns without setting the flag, a value accepted by
        // NumberFormat sets it to true, and any other value returns without setting it.
        boolean valid = PlaceholderTimeOnline.getValue().equals(expectedValue);
        if (debugEnabled) {
            if (valid) return;
            valid = NumberFormat.isValid(PlaceholderTimeOnline.getValue());
        }
        if (debugEnabled) {
            if (!valid) return;
            valid = true;
        }
        CheckDispatcher.debug = valid;
    }

    public void disable() {
        disabled = true;
    }

    public void reload() {
        boolean shouldRun = PlayerData.isPublicBuild();
        // This walks the live map values; a player's CheckManager may have no ForceFieldCheck, so
        // each reset is guarded by a null check.
        Iterator<PlayerData> iter = getPlayerDataMap().values().iterator();
        while (iter.hasNext()) {
            PlayerData playerData = iter.next();
            CheckManager checkManager = playerData.getCheckManager();
            ForceFieldCheck forceFieldCheck = checkManager.getCheck(ForceFieldCheck.class);
            if (shouldRun) {
                // only the first entry is handled in this mode
                if (forceFieldCheck != null) forceFieldCheck.reset();
                break;
            }
            if (forceFieldCheck != null) forceFieldCheck.reset();
        }
        // Old entries are dropped and rebuilt from the online players, so any per-player state
        // held in the previous PlayerData objects is discarded.
        this.playerData.clear();
        new CheckManager(null);
        Iterator<? extends Player> it = Bukkit.getOnlinePlayers().iterator();
        while (it.hasNext()) {
            addPlayer(it.next());
            // In a public build only the first online player is re-added, and the method returns
            // before CheckScheduler.start.
            if (shouldRun) return;
        }
        if (!disabled) CheckScheduler.start();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        boolean debugMode = PlayerData.isDebugEnabled();
        Player player = event.getPlayer();
        // In debug mode a joining player is tracked only if still online and still found by UUID
        // through Bukkit.
        if (debugMode) {
            if (!player.isOnline()) {
                return;
            }
            if (Bukkit.getPlayer(player.getUniqueId()) == null) {
                return;
            }
        }
        // When ConfigFlags.enabled is false, joining players get no entry, so getPlayerData
        // returns null for them.
        if (ConfigFlags.enabled) {
            addPlayer(player);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Removing an absent UUID does nothing, so a quit from a player who was never added causes
        // no error.
        this.playerData.remove(player.getUniqueId());
    }

    public void removePlayer(UUID uuid) {
        this.playerData.remove(uuid);
    }

    public void addPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerData pd = new PlayerData(uuid, player.getName());
        // put replaces any existing entry for the UUID, so adding a player again discards the
        // previous PlayerData.
        this.playerData.put(uuid, pd);
    }

    public PlayerData getPlayerData(UUID uuid) {
        return this.playerData.get(uuid);
    }

    public Map<UUID, PlayerData> getPlayerDataMap() {
        // This returns the live map, not a copy, so callers that change it change what this
        // manager tracks.
        return this.playerData;
    }

    public Collection<PlayerData> getAllPlayerData() {
        return this.playerData.values();
    }

    public AsyncTickTask getAsyncTask() {
        return this.asyncTask;
    }

    public Cooldown getTickTask() {
        return this.tickTask;
    }

    // decodes the expected value; strings of at most one char are decoded before the bounds check
    static {
        // Each character is XORed with 39 XOR a key chosen by its index modulo 7, and the result
        // is interned as expectedValue; disabled is also reset to false.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean check = length > 1;
        while (true) {
            if (!check) {
                int key;
                switch (index % 7) {
                    case 0: {
                        key = 113;
                        break;
                    }
                    case 1: {
                        key = 94;
                        break;
                    }
                    case 2: {
                        key = 123;
                        break;
                    }
                    case 3: {
                        key = 45;
                        break;
                    }
                    case 4: {
                        key = 122;
                        break;
                    }
                    case 5: {
                        key = 91;
                        break;
                    }
                    default: {
                        key = 122;
                    }
                }
                chars[index] = (char) (chars[index] ^ (39 ^ key));
                index++;
            }
            if (length <= index) {
                expectedValue = new String(chars).intern();
                disabled = false;
                break;
            }
            check = false;
        }
    }
}
