/*
 * Cancels each player violation event whose hack type is KILLAURA while the
 * cancelKillAuraViolations config flag is set. Other hack types pass through untouched.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class KillAuraViolationListener implements Listener {
    @EventHandler
    public void onPlayerViolation(PlayerViolationEvent event) {
        if (Config.cancelKillAuraViolations) {
            if (event.getHackType() == HackType.KILLAURA) {
                event.setCancelled(true);
            }
        }
    }
}
