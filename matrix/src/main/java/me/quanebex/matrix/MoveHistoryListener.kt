/*
 * Records a clone of each player's move destination with the time it was seen, keyed by UUID. It
 * keeps the newest 15 entries in arrival order and discards a player's queue when they quit. The
 * listener registers itself on construction, and other code reads the queues through getHistory or
 * the set of tracked UUIDs.
 */
package me.quanebex.matrix

import java.util.ArrayDeque
import java.util.Queue
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent

/**
 * 玩家移动历史监听器
 * 维护所有玩家的位置历史记录
 */
class MoveHistoryListener : Listener {
    
    companion object {
        private const val MAX_HISTORY_SIZE = 15 // 最多保存15条历史记录
    }
    
    data class MoveEntry(
        val location: Location,
        val moveTime: Long,
    )
    
    // 玩家UUID -> 移动历史队列
    private val moveHistory = CollectionUtil.newMap<UUID, Queue<MoveEntry>>()
    
    /**
     * LOWEST priority runs this before other handlers, and cancelled moves are still recorded.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    fun onPlayerMove(event: PlayerMoveEvent) {
        val to = event.to ?: return
        val player = event.player
        
        // 获取或创建玩家历史队列
        val posCache = moveHistory.getOrPut(player.uniqueId) { ArrayDeque() }
        
        // 添加新的移动记录
        posCache.add(MoveEntry(to.clone(), TimeUtil.now()))
        
        // 限制队列大小，移除最旧的记录
        if (posCache.size > MAX_HISTORY_SIZE) {
            // Each event adds one entry, so one poll from the head is enough: a 16th entry drops
            // the oldest and leaves 15.
            posCache.poll()
        }
    }
    
    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        // 玩家退出时清理历史记录
        moveHistory.remove(event.player.uniqueId)
    }
    
    /**
     * 获取指定玩家的移动历史
     * @param player 目标玩家
     * @return 移动历史队列，如果不存在则返回空队列
     */
    fun getHistory(player: Player): Queue<MoveEntry> {
        // A tracked player gets the stored queue itself, which keeps changing as they move; an
        // untracked one gets a new empty queue that is not stored.
        return moveHistory[player.uniqueId] ?: ArrayDeque()
    }
    
    /**
     * 获取指定玩家的移动历史
     * @param uuid 玩家UUID
     * @return 移动历史队列，如果不存在则返回空队列
     */
    fun getHistory(uuid: UUID): Queue<MoveEntry> {
        return moveHistory[uuid] ?: ArrayDeque()
    }
    
    /**
     * 获取所有追踪的玩家UUID
     */
    fun getTrackedPlayers(): Set<UUID> {
        return moveHistory.keys
    }
    
    init {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance())
    }
}
