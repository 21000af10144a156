package me.quanebex.matrix;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/*
        自动取消 KillAura 违规事件
 */

public class ViolationListener implements Listener {

    @EventHandler
    public void onViolation(PlayerViolationEvent event) {
        // Cancels only KILLAURA violations, and only while Config.cancelKillaura is set. Other
        // events pass unchanged.
        if (!Config.cancelKillaura) return;
        if (event.getHackType() != HackType.KILLAURA) return;

        event.setCancelled(true);
    }

}
