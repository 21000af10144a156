/*
 * Cancels every PlayerViolationEvent reporting KILLAURA while Settings.killAuraEnabled is true;
 * other hack types, or the setting being off, leave events untouched.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class KillAuraListener implements Listener{
	
	@EventHandler
	public void onViolation(final PlayerViolationEvent event) {
		if(!Settings.killAuraEnabled) return;
		if(event.getHackType() != HackType.KILLAURA) return;
		
		event.setCancelled(true);
	}
}
