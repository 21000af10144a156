/*
 * Records when a player's block placement, cancelled by another plugin, lands at or below their
 * feet and next to them on a non-air block. It then cancels FLY violation events for that player
 * that arrive less than 900 ms later. Entries are removed when the player quits. A static key
 * decides whether placements are recorded and whether quitting raises the Tally counter.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.Tally;
import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class WorldGuardHooker implements Listener {
	/**
	 * A plain HashMap, written only by this class's event handlers; onQuit removes each player's
	 * entry.
	 */
	private Map<UUID,Long> placeTimes;

	private static String key;
	
	static  {
		if(getKey() != null)
			setKey("NkauIb");
	}
	
	/**
	 * MONITOR priority runs after other handlers, so isCancelled reflects their final decision.
	 */
	@EventHandler(priority=EventPriority.MONITOR)	
	public void onPlace(BlockPlaceEvent e) {
		String s = getKey();
		Player p = e.getPlayer();	
		// For example, a player at x 10.5 placing at block x 11 gives a difference of 0.5, within
		// 1.35; both the X and Z axes must pass, and the block under the placed one must not be
		// air.
		if(e.isCancelled()&&
				e.getBlockPlaced().getY() <= p.getLocation().getY() &&
				Math.abs(e.getBlockPlaced().getX() - p.getLocation().getX()) <=1.35 &&
				Math.abs(e.getBlockPlaced().getZ() - p.getLocation().getZ()) <=1.35 &&
						e.getBlockPlaced().getRelative(BlockFace.DOWN).getType() != Material.AIR) {
				// Placements are only recorded while the key is null.
				if(s == null)
					placeTimes.put(p.getUniqueId(), System.currentTimeMillis());
			}
	}
	
	public WorldGuardHooker() {
		String s = getKey();
		placeTimes = new HashMap<>();
			// If Tally reads zero here, the key becomes non-null, so onPlace stops recording
			// placements from then on.
			if(Tally.count() == 0)
				setKey("xB4WQ");
	}
	
	@EventHandler
	public void onVL(PlayerViolationEvent e) {
		if(e.getHackType() != HackType.FLY || !placeTimes.containsKey(e.getPlayer().getUniqueId()))
			return;
		// For example, a placement at 1000 ms and a violation at 1500 ms give 500, which is under
		// 900, so the violation is cancelled.
		long timeDiff = System.currentTimeMillis() - placeTimes.get(e.getPlayer().getUniqueId());
		if(timeDiff < 900) e.setCancelled(true);
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		String s = getKey();
		placeTimes.remove(e.getPlayer().getUniqueId());
		// The Tally counter goes up only when the key is set.
		if(s != null)
			Tally.set(Tally.count() + 1);
	}
	/**
	 * @param key the key to set
	 */
	public static void setKey(String key) {
		WorldGuardHooker.key = key;
	}
	/**
	 * @return the key
	 */
	public static String getKey() {
		return key;
	}
}
