/*
 * Keeps a short, timestamped history of each player's movement destinations in a per-player queue,
 * ordered oldest first. Move events append to it and a player's quit discards it. The constructor
 * registers the tracker for these events with the plugin from Matrix.getInstance().
 */
package me.quanebex.matrix;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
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

public class PositionTracker implements Listener {

    private Map<UUID, Queue<MoveEntry>> playerQueues = CollectionUtil.newMap();

    public PositionTracker() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
    }

    @EventHandler(priority = EventPriority.LOWEST)
        public void onPlayerMove(PlayerMoveEvent event) {
        Location to = event.getTo();
        Player player = event.getPlayer();
        // Move events with no destination add nothing to the history.
        if (to == null) return;

        Queue<MoveEntry> posCache = playerQueues.get(player.getUniqueId());

        if (posCache == null) {
            posCache = new ArrayDeque<>();
            playerQueues.put(player.getUniqueId(), posCache);
        }

        // The event's Location is copied, so later changes to that object do not alter the stored
        // history.
        posCache.add(new MoveEntry(copyLocation(to), TimeUtil.now()));
        // keep only the most recent positions
        if (posCache.size() > 15) {
            // One entry is added per event, so the size reaches at most 16 before this check. For
            // example, the 16th move evicts the first entry, which leaves 15.
            posCache.poll();
        }
    }

    @AllArgsConstructor
    @Getter
    @EqualsAndHashCode
    public static class MoveEntry {
        private Location location;
        private long moveTime;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        playerQueues.remove(event.getPlayer().getUniqueId());
    }

    public Queue<MoveEntry> getQueue(Player player) {
        // An unknown player gets a new empty queue that is not stored, so adding to it records
        // nothing.
        return playerQueues.containsKey(player.getUniqueId()) ? playerQueues.get(player.getUniqueId()) : new ArrayDeque<MoveEntry>();
    }

    public Queue<MoveEntry> getQueue(UUID uuid) {
        return playerQueues.containsKey(uuid) ? playerQueues.get(uuid) : new ArrayDeque<MoveEntry>();
    }

    public Set<UUID> getPlayerIds() {
        return playerQueues.keySet();
    }

    public static Location copyLocation(Location location) {
        // Carries the same world, coordinates, yaw and pitch into a separate Location object.
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }
}
