/*
 * Declares one no-op hook per Bukkit player, entity, block, inventory and vehicle event, plus a
 * tick hook, so an implementer overrides only the events it handles. Every method is an empty
 * default that returns void, so a hook can read or change the event it is given but hands no
 * result back to its caller.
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
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;

public interface BukkitEventListener {
    default void onChat(AsyncPlayerChatEvent event){}

    /**
     * Receives no event or arguments, so an implementation must keep any state it needs between
     * calls itself.
     */
    default void onTick(){}

    /**
     * The from and to locations are passed beside the event, so the positions a caller supplies
     * may differ from those stored on the event.
     */
    default void onPlayerMove(PlayerMoveEvent event, Location from, Location to){}

    default void onPlayerTeleport(PlayerTeleportEvent event){}

    default void onWorldChange(PlayerChangedWorldEvent event){}

    default void onPlayerRespawn(PlayerRespawnEvent event){}

    default void onToggleFlight(PlayerToggleFlightEvent event){}

    default void onEntityDamage(EntityDamageEvent event){}

    default void onHealthRegain(EntityRegainHealthEvent event){}

    default void onBedEnter(PlayerBedEnterEvent event){}

    default void onBowShoot(EntityShootBowEvent event){}

    default void onItemHeld(PlayerItemHeldEvent event){}

    default void onItemConsume(PlayerItemConsumeEvent event){}

    default void onItemDrop(PlayerDropItemEvent event){}

    default void onFishingAction(PlayerFishEvent event){}

    default void onInventoryClick(InventoryClickEvent event){}

    /**
     * This hook and the next three all take EntityDamageByEntityEvent, so the parameter type alone
     * does not tell an implementation which of the four it is in; only the method name separates
     * them.
     */
    default void onEntityAttackReceived(EntityDamageByEntityEvent event){}

    default void onEntityAttackDealt(EntityDamageByEntityEvent event){}

    default void onEntityAttackCheck(EntityDamageByEntityEvent event){}

    default void onEntityDamageByEntity(EntityDamageByEntityEvent event){}

    default void onBlockBreak(BlockBreakEvent event){}

    default void onBlockPlace(BlockPlaceEvent event){}

    default void onBlockDamage(BlockDamageEvent event){}

    default void onVehicleEnter(VehicleEnterEvent event){}

    default void onPlayerAnimation(PlayerAnimationEvent event){}

    default void onPlayerVelocity(PlayerVelocityEvent event){}

    default void onPlayerInteract(PlayerInteractEvent event){}

    /**
     * Takes the same PlayerFishEvent type as onFishingAction, so an implementer overriding both
     * may see one event twice if a caller invokes both hooks.
     */
    default void onFishingStateChange(PlayerFishEvent event){}
}
