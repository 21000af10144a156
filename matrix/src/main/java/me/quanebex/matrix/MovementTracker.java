/*
 * Keeps each player's most recent move destinations, keyed by UUID, for other code to read. The
 * constructor registers this listener with Bukkit, so recording starts once an instance exists.
 * Every move event appends the destination with a timestamp and drops the oldest entry past
 * fifteen; quitting discards the player's history.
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

/**
 * 玩家移動位置監聽器
 */
public class MovementTracker implements Listener {
    private Map<UUID, Queue<MovePos>> positionHistory = MapFactory.newMap();
    private static final int MAX_HISTORY_SIZE = 15; // 最大歷史記錄數量

    public MovementTracker() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
    }

    /**
     * 獲取玩家的位置歷史
     * @param playerUUID 玩家UUID
     * @return 位置歷史隊列
     */
    public Queue<MovePos> getPositions(UUID playerUUID) {
        // A tracked player gets the stored queue itself, so callers see later moves. An untracked
        // player gets a fresh empty deque that is never stored, so anything added to it is lost.
        return positionHistory.containsKey(playerUUID) ? positionHistory.get(playerUUID) : new ArrayDeque<>();
    }

    /**
     * 玩家離開事件
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        positionHistory.remove(event.getPlayer().getUniqueId());
    }

    /**
     * 玩家移動事件 - 記錄位置歷史
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        Location to = event.getTo();
        // Events without a destination are skipped and add no history entry.
        if (to == null) return;

        Player player = event.getPlayer();
        Queue<MovePos> positions = positionHistory.get(player.getUniqueId());
        if (positions == null) {
            positions = new ArrayDeque<>();
            // The queue is created on a player's first move, so tracking begins only after that
            // move.
            positionHistory.put(player.getUniqueId(), positions);
        }

        // 記錄新位置
        positions.add(new MovePos(LocationUtil.copyLocation(to), Clock.now()));

        // 保持歷史記錄數量
        if (positions.size() > MAX_HISTORY_SIZE) {
            // Each event adds one entry, so one poll keeps the size at fifteen: the sixteenth move
            // evicts the first.
            positions.poll();
        }
    }

    /**
     * 獲取所有受監控的玩家
     */
    public Set<UUID> getTrackedPlayers() {
        // Quitting removes a player's key, so only players who have moved and not yet quit are
        // listed.
        return positionHistory.keySet();
    }

    /**
     * 獲取玩家的位置歷史
     * @param player 玩家
     * @return 位置歷史隊列
     */
    public Queue<MovePos> getPlayerPositions(Player player) {
        // Same lookup as getPositions, keyed by the player's UUID.
        return positionHistory.containsKey(player.getUniqueId()) ? positionHistory.get(player.getUniqueId()) : new ArrayDeque<>();
    }

    /**
     * 玩家位置記錄類
     */
    @Getter
    @EqualsAndHashCode
    @AllArgsConstructor
    public static class MovePos {
        private Location location;
        private long time;
    }
}
