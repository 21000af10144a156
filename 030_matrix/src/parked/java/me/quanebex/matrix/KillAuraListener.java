package me.quanebex.matrix;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class KillAuraListener implements Listener {

    @EventHandler
    public void onViolation(PlayerViolationEvent event) {
        // While Config.enabled is set, every KILLAURA violation event is cancelled. Other hack
        // types pass through.
        if(Config.enabled) {
            if (event.getHackType() == HackType.KILLAURA) {
                event.setCancelled(true);
            }
        }
    }

}
