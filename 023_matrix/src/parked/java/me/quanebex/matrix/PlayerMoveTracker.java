/*
 * Keeps a short rolling history of move destinations with timestamps for each player UUID, fed by
 * Bukkit move events and cleared when the player quits. Other code reads a player's history
 * through getQueue or lists the tracked players. A player appears only after a first recorded
 * move.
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

public class PlayerMoveTracker implements Listener {
    @Getter
    @EqualsAndHashCode
    public static class MovePos {
        private Location location;
        private long timestamp;

        public MovePos(Location location, long timestamp){
            this.location = location;
            this.timestamp = timestamp;
        }
    }

    private Map<UUID, Queue<MovePos>> moveHistory = MapFactory.newMap();

    public Queue<MovePos> getQueue(Player player){
        // An untracked player gets a new empty deque that is not stored, so anything added to it
        // is lost.
        return moveHistory.containsKey(player.getUniqueId())?moveHistory.get(player.getUniqueId()):new ArrayDeque<>();
    }

    public PlayerMoveTracker(){
        Bukkit.getPluginManager().registerEvents(this,Matrix.getInstance());
    }

    public Queue<MovePos> getQueue(UUID uuid){
        return moveHistory.containsKey(uuid)?moveHistory.get(uuid):new ArrayDeque<>();
    }

    public Set<UUID> getTrackedPlayers() {
        // Map.keySet is a live view, so entries vanish from it as players quit.
        return moveHistory.keySet();
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        moveHistory.remove(event.getPlayer().getUniqueId());
    }

    /**
     * LOWEST priority runs this before higher-priority handlers can alter the destination.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        if(event.getTo() == null) return;

        Player player = event.getPlayer();

        Queue<MovePos> queue = moveHistory.get(player.getUniqueId());

        if(queue == null) {
            queue = new ArrayDeque<>();
            moveHistory.put(player.getUniqueId(), queue);
        }

        queue.add(new MovePos(LocationRounder.round(event.getTo()), Clock.now()));
        // only the 10 most recent positions are kept
        if(queue.size() > 10) {
            // The deque polls its head, so the eleventh move drops the first recorded position.
            queue.poll();
        }
    }
}
