/*
 * Cancels a PlayerViolationEvent when its hack type is KILLAURA, but only while
 * Config.cancelKillAuraViolations is set. Other hack types, and any event arriving while the
 * setting is off, are left untouched.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class KillAuraListener implements Listener {

    @EventHandler
    public void onViolation(PlayerViolationEvent event) {
        if (!Config.cancelKillAuraViolations) {
            return;
        }
        if (event.getHackType() != HackType.KILLAURA) {
            return;
        }
        event.setCancelled(true);
    }

}
