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
 * Minecraft events interface
 */
public interface HackEventAdapter {
	/**
	 * Bukkit interface
	 */
    default void onEntityDamageByEntity(EntityDamageByEntityEvent event){
    	
    }
    
    /**
	 * Bukkit interface
	 */
    default void onInventoryClick(InventoryClickEvent event){
    	
    }
    
    /**
	 * Bukkit interface
	 */
    default void onEntityAttackEntity(EntityDamageByEntityEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerTeleport(PlayerTeleportEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onEntityHit(EntityDamageByEntityEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerChat(AsyncPlayerChatEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onBlockDamage(BlockDamageEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerAnimation(PlayerAnimationEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerToggleFlight(PlayerToggleFlightEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerInteract(PlayerInteractEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onEntityShootBow(EntityShootBowEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onEntityDamage(EntityDamageEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerItemHeld(PlayerItemHeldEvent event){
    	
    }

    /**
	 * Hook without an event argument
	 */
    default void onTick(){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onEntityMeleeHit(EntityDamageByEntityEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerFish(PlayerFishEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerRespawn(PlayerRespawnEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerFishCatch(PlayerFishEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerChangedWorld(PlayerChangedWorldEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onEntityRegainHealth(EntityRegainHealthEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerVelocity(PlayerVelocityEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onBlockPlace(BlockPlaceEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onBlockBreak(BlockBreakEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerBedEnter(PlayerBedEnterEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onVehicleEnter(VehicleEnterEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerItemConsume(PlayerItemConsumeEvent event){
    	
    }

    /**
	 * Bukkit interface
	 */
    default void onPlayerDropItem(PlayerDropItemEvent event){
    	
    }
    
    /**
	 * Bukkit interface, with two extra locations
	 */
    default void onPlayerMove(PlayerMoveEvent event, Location from, Location to){
    	
    }
}
