/*
 * Keeps a short, timestamped history of where each player has moved. The constructor registers the
 * tracker as a listener, so creating it is enough to start tracking. Each move event appends the
 * destination to that player's queue and drops the oldest entry once there are more than 15. A
 * quit event deletes the player's history. The getters hand out the stored queue itself, or a new
 * empty one that is not saved for unknown players.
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
    private static final int maxQueueSize = 15;
    // Recent positions of each player, keyed by UUID
    private Map<UUID, Queue<MovePos>> moveQueues = MapFactory.newMap();

    /**
     * Callers get the live stored queue, so anything they change also changes the tracker's
     * history.
     */
    public Queue<MovePos> getPlayerQueue(Player player){
        return moveQueues.containsKey(player.getUniqueId())
                ? moveQueues.get(player.getUniqueId())
                : new ArrayDeque<>();
    }

    public Queue<MovePos> getQueueByUuid(UUID uuid){
        return moveQueues.containsKey(uuid)
                ? moveQueues.get(uuid)
                : new ArrayDeque<>();
    }

    public Set<UUID> getTrackedUuids(){
        return moveQueues.keySet();
    }

    public PlayerMoveTracker(){
        // Register events
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
    }

    /**
     * LOWEST priority makes this run before other handlers of the same event. Moves with no
     * destination are ignored.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerMove(PlayerMoveEvent e){
        Location to = e.getTo();
        Player player = e.getPlayer();
        Queue<MovePos> queue;
        if(to != null) {
            queue = moveQueues.get(player.getUniqueId());
        } else {
            return;
        }
        // if queue not exist
        if(queue == null) {
            queue = new ArrayDeque<>();
            moveQueues.put(player.getUniqueId(), queue);
        }
        // enqueue and dequeue if over maxQueueSize
        queue.add(new MovePos(LocationUtil.copyLocation(to), TimeUtil.now()));
        // When a 16th position arrives, the size becomes 16, so the oldest entry is polled and 15
        // remain.
        if(queue.size() > maxQueueSize)
            queue.poll();
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event){
        // Release memory
        moveQueues.remove(event.getPlayer().getUniqueId());
    }

    @Getter
    @EqualsAndHashCode
    public static class MovePos {
        private Location location;
        private long timestamp;

        public MovePos(Location location, long timestamp) {
            this.location = location;
            this.timestamp = timestamp;
        }
    }
}
