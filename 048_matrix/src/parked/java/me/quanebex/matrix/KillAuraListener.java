/*
 * Listens for player violation events and cancels those of the KILLAURA type, but only while the
 * Config.cancelKillAura flag is set.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class KillAuraListener implements Listener {

    @EventHandler
    public void onViolation(PlayerViolationEvent event) {
        // The flag is read on every event, so changing it takes effect without re-registering the
        // listener.
        if(!Config.cancelKillAura) return;
        if(event.getHackType() == HackType.KILLAURA) {
            event.setCancelled(true);
        }
    }
}
