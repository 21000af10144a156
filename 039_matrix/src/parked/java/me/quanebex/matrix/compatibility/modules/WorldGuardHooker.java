/*
 * Cancels FLY violations that follow soon after a block placement that was itself cancelled close
 * under the player. onPlace stores the time of such a placement per UUID, onVL compares a FLY
 * violation against that time, and onQuit drops the entry.
 */
package me.quanebex.matrix.compatibility.modules;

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

public class WorldGuardHooker implements Listener {

	/**
	 * MONITOR runs after every other priority, so isCancelled reflects the final outcome of the
	 * placement.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlace(BlockPlaceEvent event) {
		if (event.isCancelled()) {
			Player player = event.getPlayer();
			Location from = player.getLocation();
			Block block = event.getBlockPlaced();

			// Integer block coordinates are compared with the player's exact position. For
			// example, a player at x=10.7 and a block at x=10 differ by 0.7, which is within
			// range.
			if (block.getY() <= from.getY() && Math.abs(block.getX() - from.getX()) <= 1.35
					&& Math.abs(block.getZ() - from.getZ()) <= 1.35) {
				Block ground = block.getRelative(BlockFace.DOWN);

				// Placements with air directly beneath the placed block are ignored and leave any
				// earlier time unchanged.
				if (ground.getType() == Material.AIR) {
					return;
				}

				lastPlaceTimes.put(player.getUniqueId(), System.currentTimeMillis());
			}
		}
	}

	private Map<UUID, Long> lastPlaceTimes = new HashMap<UUID, Long>();

	@EventHandler
	public void onVL(PlayerViolationEvent e) {
		if (e.getHackType() != HackType.FLY) {
			return;
		}

		if (!lastPlaceTimes.containsKey(e.getPlayer().getUniqueId())) {
			return;
		}

		long elapsed = System.currentTimeMillis() - lastPlaceTimes.get(e.getPlayer().getUniqueId());
		// Example: a placement recorded at 1000 ms and a violation at 1800 ms give 800, so the
		// violation is cancelled; at 1900 ms the elapsed 900 is not below the limit.
		if (elapsed < 900) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		lastPlaceTimes.remove(event.getPlayer().getUniqueId());
	}

}
