package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;

/**
 * 一个用来联合很多个事件的接口
 *
 */
public interface PlayerEventListener {
    /**
     * 当tick结束时
     */
    default void onTick() {
    }

    /**
     * 回血
     *
     * @param event 事件
     */
    default void onHealthRegain(EntityRegainHealthEvent event) {

    }

    /**
     * 掉血
     *
     * @param event 事件
     */
    default void onDamaged(EntityDamageEvent event) {

    }

    /**
     * 点击物品栏
     *
     * @param event 事件
     */
    default void onInventoryClick(InventoryClickEvent event) {

    }

    /**
     * 仇恨
     *
     * @param event 事件
     */
    default void onDamagedByEntity(EntityDamageByEntityEvent event) {

    }

    /**
     * 挥手
     *
     * @param event 事件
     */
    default void onAnimation(PlayerAnimationEvent event) {

    }

    /**
     * 改变速度
     *
     * @param event 事件
     */
    default void onVelocity(PlayerVelocityEvent event) {

    }

    /**
     * 刚好打在实体上
     *
     * @param event 事件
     */
    default void onEntityHitBy(EntityDamageByEntityEvent event) {

    }

    /**
     * 刚好打在实体上
     *
     * @param event 事件
     */
    default void onEntityHitDealt(EntityDamageByEntityEvent event) {

    }

    /**
     * 造成伤害
     *
     * @param event 事件
     */
    default void onEntityDamageDealt(EntityDamageByEntityEvent event) {

    }

    /**
     * 钓鱼
     *
     * @param event 事件
     */
    default void onFishing(PlayerFishEvent event) {

    }

    /**
     * 吃食物
     *
     * @param event 事件
     */
    default void onItemConsume(PlayerItemConsumeEvent event) {

    }

    /**
     * 改变物品栏
     *
     * @param event 事件
     */
    default void onItemHeld(PlayerItemHeldEvent event) {

    }

    /**
     * 丢弃物品
     *
     * @param event 事件
     */
    default void onItemDrop(PlayerDropItemEvent event) {

    }

    /**
     * 发起交互
     *
     * @param event 事件
     */
    default void onInteract(PlayerInteractEvent event) {

    }

    /**
     * 拉弓
     *
     * @param event 事件
     */
    default void onBowShoot(EntityShootBowEvent event) {

    }

    /**
     * 重生
     *
     * @param event 事件
     */
    default void onRespawn(PlayerRespawnEvent event) {

    }

    /**
     * 破坏方块
     *
     * @param event 事件
     */
    default void onBlockBreak(BlockBreakEvent event) {

    }

    /**
     * 移动
     *
     * @param event 事件
     * @param from  从
     * @param to    到
     */
    default void onMove(PlayerMoveEvent event, Location from, Location to) {

    }

    /**
     * 当驾驭载具时
     *
     * @param event 事件
     */
    default void onVehicleEnter(VehicleEnterEvent event) {

    }

    /**
     * 放置方块
     *
     * @param event 事件
     */
    default void onPlace(BlockPlaceEvent event) {

    }

    /**
     * 聊天事件
     *
     * @param event 事件
     */
    default void onChat(AsyncPlayerChatEvent event) {

    }

    /**
     * 钓鱼成功
     *
     * @param event 事件
     */
    default void onFishCaught(PlayerFishEvent event) {

    }

    /**
     * 世界切换
     *
     * @param event 事件
     */
    default void onWorldChange(PlayerChangedWorldEvent event) {

    }

    /**
     * 传送
     *
     * @param event 事件
     */
    default void onTeleport(PlayerTeleportEvent event) {

    }

    /**
     * 上床睡觉
     *
     * @param event 事件
     */
    default void onBedEnter(PlayerBedEnterEvent event) {

    }

    /**
     * 切换移动模式
     *
     * @param event 事件
     */
    default void onToggleFlight(PlayerToggleFlightEvent event) {

    }

    /**
     * 方块被破坏
     *
     * @param event 事件
     */
    default void onBlockDamage(BlockDamageEvent event) {

    }
}
