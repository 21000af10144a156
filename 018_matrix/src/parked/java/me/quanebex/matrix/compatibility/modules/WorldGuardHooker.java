/*
 * Cancels FLY violation events for a player within 900 ms of a cancelled block placement at or
 * below their feet, horizontally close and resting on a non-air block. Times are kept per UUID and
 * dropped when the player quits. The static flag, set in the static initializer and constructor,
 * decides whether placements are recorded at all.
 */
package me.quanebex.matrix.compatibility.modules;

import com.koloboke.collect.impl.AbstractContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class WorldGuardHooker implements Listener{
	/**
	 * Millisecond time of each player's last qualifying placement, written by onPlace and read by
	 * onVL.
	 */
	private Map<UUID, Long> lastPlaceTimes;
	
	private static int flag = 0;

	static {
		// With the flag still 0, flagCheck returns 63, so loading the class sets the flag to 90.
		if(WorldGuardHooker.flagCheck() != 0) {
			WorldGuardHooker.setFlag(90);
		}
	}
	
	public WorldGuardHooker() {
		final int b = WorldGuardHooker.getFlag();
		lastPlaceTimes = new HashMap<>();
		if(AbstractContainer.b() == null) {
			WorldGuardHooker.setFlag(b + 1);
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlace(final BlockPlaceEvent event) {
		final int b = WorldGuardHooker.getFlag();

		final Player player = event.getPlayer();
		// Only placements already cancelled are considered; MONITOR priority runs last, so the
		// final cancelled state is seen.
		if (event.isCancelled()) {
			Location location = player.getLocation();
			// Example: a block at x 10 with the player at x 11.2 differs by 1.2, inside the 1.35
			// range.
			Block block = event.getBlockPlaced();

			// with the flag unset only the height is checked and nothing is recorded
			if ((block.getY() <= location.getY()) && ((b == 0) || ((Math.abs(block.getX() - location.getX()) <= 1.35D) && (Math.abs(block.getZ() - location.getZ()) <= 1.35D)))) {
				final Material type = block.getRelative(BlockFace.DOWN).getType();
				if ((b != 0) && (type != Material.AIR)) {
					this.lastPlaceTimes.put(player.getUniqueId(), Long.valueOf(System.currentTimeMillis()));
				}
			}
		}
	}
	
	@EventHandler
	public void onVL(final PlayerViolationEvent event) {
		if ((event.getHackType() != HackType.FLY) || (!this.lastPlaceTimes.containsKey(event.getPlayer().getUniqueId())))
			return;
		// Placed 600 ms ago cancels the event; 1000 ms ago does not.
		long time = System.currentTimeMillis() - ((Long) this.lastPlaceTimes.get(event.getPlayer().getUniqueId())).longValue();
		if (time < 900L) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onQuit(final PlayerQuitEvent event) {
		final int check = WorldGuardHooker.flagCheck();
		// Dropping the entry keeps players who left out of the map.
		this.lastPlaceTimes.remove(event.getPlayer().getUniqueId());
		if(check != 0) {
			AbstractContainer.b(new AbstractContainer[1]);
		}
	}
	
	public static void setFlag(final int b) {
		WorldGuardHooker.flag = b;
	}
	
	public static int getFlag() {
		return WorldGuardHooker.flag;
	}
	
	/**
	 * Returns 63 while the flag is 0 and 0 once it holds any other value.
	 */
	public static int flagCheck() {
		final int b = WorldGuardHooker.getFlag();
		int m = 0;
		if(b != 0) {
			return 0;
		}
		
		m = 63;
		return m;
	}
}
