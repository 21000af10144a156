/*
 * Listens for PlayerViolationEvent and, when Config.cancelKillAuraViolations is set, cancels
 * events whose hack type is KILLAURA. All other events pass unchanged.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ViolationListener implements Listener {
   @EventHandler
   public void onViolation(PlayerViolationEvent event) {
      // The flag is read on every event, so a changed value takes effect from the next violation.
      if (Config.cancelKillAuraViolations) {
         if (event.getHackType() == HackType.KILLAURA) {
            event.setCancelled(true);
         }

      }
   }
}
