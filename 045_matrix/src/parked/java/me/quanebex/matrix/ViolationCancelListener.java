package me.quanebex.matrix;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * When cancelViolations is on, every violation is cancelled, except when getFlags returns null and
 * the hack type is not KILLAURA.
 */
public class ViolationCancelListener implements Listener {

    @EventHandler
    public void onViolation(PlayerViolationEvent event){
        String[] strings = Config.getFlags();
        if (Config2.cancelViolations){
            if (strings == null && event.getHackType() != HackType.KILLAURA) {return;}
            event.setCancelled(true);
        }
    }
}
