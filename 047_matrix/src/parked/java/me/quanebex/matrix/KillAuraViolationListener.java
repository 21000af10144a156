/*
 * Cancels any player violation event of type KILLAURA while Settings.cancelKillAura is on; other
 * types, or the setting off, leave events untouched.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class KillAuraViolationListener implements Listener {
    @EventHandler
    public void onViolation(PlayerViolationEvent e){
        if(Settings.cancelKillAura){
            if(e.getHackType() == HackType.KILLAURA){
                e.setCancelled(true);
            }
        }
    }
}
