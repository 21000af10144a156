/*
 * Listens for piston extend, piston retract and item moves into hoppers. When the matching
 * disables setting is false it marks the event as not cancelled; otherwise it leaves the event
 * untouched.
 */
package ru.telberix.core.Events;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;

import ru.telberix.core.Tools.Utils;

public class PistonEvents implements Listener {
	
	
	@EventHandler
	public void PistonRetract(BlockPistonRetractEvent e) {
		if (Utils.getBoolean("disables.piston")) {
			return;
		}else {
			// Setting cancelled to false clears any cancellation made by a listener that ran
			// earlier for this event.
			e.setCancelled(false);
		}
	}
	
	@EventHandler
	public void PistonExtend(BlockPistonExtendEvent e) {
		if (Utils.getBoolean("disables.piston")) {
			return;
		}else {
			e.setCancelled(false);
		}
	}
	@EventHandler
	public void Inventory(InventoryMoveItemEvent e) {
		if (Utils.getBoolean("disables.hopper")) {
			return;
		}else {
		if (e.getDestination().getType() == InventoryType.HOPPER) {
			e.setCancelled(false);
		}
		}
	}
}
