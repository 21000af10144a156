/*
 * Callback interface for Bukkit server events, where every hook has an empty default body. An
 * implementing check overrides only the events it cares about, and any hook it leaves alone does
 * nothing. Several hooks take the same event type, such as the five EntityDamageByEntityEvent
 * hooks and the two PlayerFishEvent hooks. For those, which hook runs is decided by the caller
 * that dispatches the event, not by the event's type.
 */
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
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;

public interface Checkable {
    /**
     * Takes no event, so how often this runs depends entirely on whoever calls it.
     */
    default void onTick() {
    }

    /**
     * The from and to locations arrive as separate arguments alongside the event they came from.
     */
    default void onMove(PlayerMoveEvent event, Location from, Location to) {
    }

    default void onVelocity(PlayerVelocityEvent event) {
    }

    /**
     * Bukkit may fire this chat event off the main server thread, so overrides should be careful
     * with shared state.
     */
    default void onChat(AsyncPlayerChatEvent event) {
    }

    default void onInteractBlock(PlayerInteractEvent event) {
    }

    default void onBlockDamage(BlockDamageEvent event) {
    }

    default void onDamageDealt(EntityDamageByEntityEvent event) {
    }

    default void onBreak(BlockBreakEvent event) {
    }

    default void onPlace(BlockPlaceEvent event) {
    }

    default void onShootBow(EntityShootBowEvent event) {
    }

    default void onTeleport(PlayerTeleportEvent event) {
    }

    default void onFish(PlayerFishEvent event) {
    }

    default void onSwitchWorld(PlayerChangedWorldEvent event) {
    }

    default void onDamageTaken(EntityDamageByEntityEvent event) {
    }

    default void onRespawn(PlayerRespawnEvent event) {
    }

    default void onRegainHealth(EntityRegainHealthEvent event) {
    }

    default void onToggleFlight(PlayerToggleFlightEvent event) {
    }

    default void onBedEnter(PlayerBedEnterEvent event) {
    }

    default void onVehicleEnter(VehicleEnterEvent event) {
    }

    default void onEntityHit(EntityDamageByEntityEvent event) {
    }

    default void onVehicleDamage(EntityDamageByEntityEvent event) {
    }

    default void onFishCaught(PlayerFishEvent event) {
    }

    default void onArmSwing(PlayerAnimationEvent animationEvent) {
    }

    default void onItemHeld(PlayerItemHeldEvent event) {
    }

    default void onDropItem(PlayerDropItemEvent event) {
    }

    default void onToggleSprint(PlayerToggleSprintEvent event) {
    }

    default void onItemConsume(PlayerItemConsumeEvent event) {
    }

    /**
     * Receives the general EntityDamageEvent, so it covers damage with no attacking entity, unlike
     * the by-entity hooks.
     */
    default void onDamage(EntityDamageEvent e) {
    }

    default void onInventoryClick(InventoryClickEvent event) {
    }

    /**
     * Gets only the new state, with no event object. GlideListener passes true when gliding starts
     * and false when it stops.
     */
    default void onToggleGlide(boolean glide) {

    }

    default void onDamagedByEntity(EntityDamageByEntityEvent event) {
    }

}
