/*
 * Keeps, per player UUID, a bounded queue of recent move records: each move event appends a copy
 * of the destination with a timestamp, the oldest entry is dropped once more than 15 are held, and
 * a quit removes that player's queue. Callers read a player's queue or the set of tracked UUIDs,
 * and an unknown player gets a fresh empty queue that is not stored. Constructing an instance
 * registers it with the plugin manager, so Matrix.getInstance() must already return the plugin by
 * then.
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
 * 玩家移动监听器
 */
@SuppressWarnings({"unchecked", "unused"})
public class MoveTracker implements Listener {
    // Map from player UUID to that player's move queue, created by PositionCacheFactory and shared
    // by the handlers and getters below.
    private Map<UUID, Queue<MoveRecord>> positionCache = PositionCacheFactory.create();
    private static boolean guardFlag;

    static {
        // guardFlag starts false, so checkGuard() is true here and the flag becomes true; from
        // then on checkGuard() returns false.
        if (checkGuard()) {
            setGuardFlag(true);
        }
    }

    public MoveTracker() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
    }

    /**
     * 当玩家移动
     *
     * @param event 移动事件
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        Location to = event.getTo();
        Player player = event.getPlayer();
        if (to == null) {
            return;
        }

        // Both arms of each checkGuard() conditional in this method are identical, so the lookup,
        // the missing-queue check and the size check act the same whatever the flag holds.
        Queue<MoveRecord> posCache = checkGuard() ? this.positionCache.get(player.getUniqueId()) : this.positionCache.get(player.getUniqueId());
        if (checkGuard() ? posCache == null : posCache == null) {
            posCache = new ArrayDeque<>();
            this.positionCache.put(player.getUniqueId(), posCache);
        }
        // The destination is copied so the stored record does not share the event's Location
        // object.
        posCache.add(new MoveRecord(copyLocation(to), TimeUtil.now()));

        // 只保留最近的 15 条记录
        if (checkGuard() ? posCache.size() > (20 - 5) : posCache.size() > (20 - 5)) {
            // One record is added per event, so one poll suffices: after the 16th add the size is
            // 16 > 15, the oldest is removed and 15 remain.
            posCache.poll();
        }
    }

    /**
     * 当玩家退出
     * 移出对应数据
     *
     * @param event 退出事件
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        this.positionCache.remove(event.getPlayer().getUniqueId());
    }

    /**
     * 获取一个玩家的移动位置记录
     *
     * @param player 玩家
     * @return 位置记录队列
     */
    public Queue<MoveRecord> getPositions(Player player) {
        // A tracked player gets the live stored queue, which keeps growing with later moves; an
        // untracked one gets a new empty ArrayDeque that is never put into the map.
        return checkGuard() ? this.positionCache.containsKey(player.getUniqueId()) ? (Queue<MoveRecord>) this.positionCache.get(player.getUniqueId())
                : (Queue<MoveRecord>) new ArrayDeque() : this.positionCache.containsKey(player.getUniqueId()) ?
                (Queue<MoveRecord>) this.positionCache.get(player.getUniqueId()) : new ArrayDeque();
    }

    public Queue<MoveRecord> getPositions(UUID uuid) {
        return checkGuard() ? this.positionCache.containsKey(uuid) ? (Queue<MoveRecord>) this.positionCache.get(uuid)
                : new ArrayDeque() : this.positionCache.containsKey(uuid) ?
                (Queue<MoveRecord>) this.positionCache.get(uuid) : new ArrayDeque();
    }

    /**
     * 获得所有已追踪玩家
     *
     * @return 玩家集合
     */
    public Set<UUID> getTrackedPlayers() {
        // The map's key view itself is returned, so it follows later puts and removes.
        return this.positionCache.keySet();
    }

    /**
     * 复制位置
     *
     * @param location 位置
     * @return 复制后的位置
     */
    public static Location copyLocation(Location location) {
        return new Location(location.getWorld(),
                location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }

    public static void setGuardFlag(boolean b) {
        guardFlag = b;
    }

    public static boolean getGuardFlag() {
        return guardFlag;
    }

    public static boolean checkGuard() {
        // Returns the negation of guardFlag.
        return getGuardFlag() ? false : true;
    }

    /**
     * 移动记录
     */
    @Getter
    @EqualsAndHashCode
    public static class MoveRecord {
        /**
         * 移动到的地点
         */
        private Location location;
        /**
         * 移动时间
         */
        private long moveTime;

        /**
         * @param location 移动到的地点
         * @param moveTime 移动时间
         */
        public MoveRecord(Location location, long moveTime) {
            this.location = location;
            this.moveTime = moveTime;
        }
    }
}
