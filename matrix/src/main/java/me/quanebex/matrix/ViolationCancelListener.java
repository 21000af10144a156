package me.quanebex.matrix;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * When cancelKillAuraViolations is on, every violation is cancelled, except when the flow state is null and
 * the hack type is not KILLAURA.
 */
public class ViolationCancelListener implements Listener {

    @EventHandler
    public void onViolation(PlayerViolationEvent event){
        String[] strings = PlayerViolationEvent.getFlowState();
        if (Config.cancelKillAuraViolations){
            if (strings == null && event.getHackType() != HackType.KILLAURA) {return;}
            event.setCancelled(true);
        }
    }
}
