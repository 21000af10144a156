/*
 * Keeps, per player UUID, a bounded history of recent move destinations. Constructing an instance
 * registers it as a Bukkit listener; move events then append timestamped location copies to each
 * player's queue, trimmed to the newest fifteen, and quit events drop that player's history.
 * Recording runs only while the shared static key is non-null, and the lookup methods also branch
 * on it.
 */
package me.quanebex.matrix;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Tracks players move history
 */
public class MoveTracker implements Listener {

    /**
     * The queues in this map are handed out by reference, so callers see later additions and
     * trims.
     */
    private Map<UUID, Queue<PositionSample>> positions = CollectionUtil.newMap();
    private static String key;

static {
    // Gives the key a non-null default at class load, so recording is active unless setKey later
    // clears it.
    if (MoveTracker.getKey() == null) {
        MoveTracker.setKey("tG9USb");
    }
}

    /**
     * Register the events
     */
    public MoveTracker() {
        // Each instance registers its own handlers, and Matrix.getInstance() must already return
        // the plugin.
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
    }

    /**
     * LOWEST priority runs this before higher-priority listeners, so the target is recorded before
     * they can change or cancel the event.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        String key = MoveTracker.getKey();
        Location location = event.getTo();
        Player player = event.getPlayer();
        // A null key turns recording off; a move with no target location is skipped too.
        if (key == null || location == null) {
            return;
        }
        // The queue is created on the player's first recorded move.
        Queue<PositionSample> posCache = positions.get(player.getUniqueId());
        if (posCache == null) {
            posCache = new ArrayDeque<>();
            positions.put(player.getUniqueId(), posCache);
        }
        // Copying keeps the sample unchanged if the event's Location object is modified
        // afterwards.
        posCache.add(new PositionSample(MoveTracker.copyLocation(location), TimeUtil.now()));
        // Caps history at 15: the sixteenth add makes size 16, and poll removes the oldest, back
        // to 15.
        if (posCache.size() > 15) {
            posCache.poll();
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Removes the history so players who left are no longer kept in the map.
        positions.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Get a REFERENCE of player's past positions.
     *
     * @param player specified player
     * @return past position
     */
    public Queue<PositionSample> getPositions(Player player) {
        // A tracked player gets the live queue; an untracked one gets a new empty queue, unless
        // the key is null, when the plain map lookup yields null.
        if (MoveTracker.getKey() == null || positions.containsKey(player.getUniqueId())) {
            return positions.get(player.getUniqueId());
        }
        return new ArrayDeque<>();
    }

    /**
     * Get a REFERENCE of player's past positions.
     *
     * @param uuid specified player's uuid
     * @return past position
     */
    public Queue<PositionSample> getPositions(UUID uuid) {
        if (MoveTracker.getKey() == null || positions.containsKey(uuid)) {
            return positions.get(uuid);
        }
        return new ArrayDeque<>();
    }

    /**
     * Get the tracked players
     *
     * @return set of current tracked players
     */
    public Set<UUID> getTrackedPlayers() {
        // Live key view of the map, changing as players move and quit.
        return positions.keySet();
    }

    /**
     * Copy a location
     *
     * @param location location to be copied
     * @return copied location
     */
    public static Location copyLocation(Location location) {
        // The new Location shares the World reference but holds its own coordinates, yaw and
        // pitch.
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    /**
     * The key is static, so setting null stops recording for every instance.
     */
    public static void setKey(String key) {
        MoveTracker.key = key;
    }

    public static String getKey() {
        return MoveTracker.key;
    }

    /**
     * One move: the copied destination and the TimeUtil time it was recorded.
     */
    @Getter
    @EqualsAndHashCode
    public static class PositionSample {
        private Location location;
        private long moveTime;

        public PositionSample(Location location, long moveTime) {
            this.location = location;
            this.moveTime = moveTime;
        }
    }
}
