/*
 * Refuses a player's login for Config.kickCooldownSeconds after that player was kicked. onKick
 * records the kick time by UUID, and onLogin refuses a login while the elapsed time is under the
 * cooldown. When run is scheduled, it prunes entries past the cooldown. Nothing in this class
 * schedules run; until something does, entries stay, and a repeated kick only overwrites the
 * stored time.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class LoginThrottle extends BukkitRunnable implements Listener {

    private Map<UUID, Long> kickTimes = new HashMap<>();

    @EventHandler
    public void onLogin(PlayerLoginEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        if (kickTimes.containsKey(uuid)) {
            final long elapsed = System.currentTimeMillis() - kickTimes.get(uuid);
            // Seconds are scaled to milliseconds; for example, with a 5 s cooldown and a kick 3200
            // ms ago, 3200 < 5000, so the login gets KICK_OTHER and the cooldown message.
            if (elapsed < 1000 * Config.kickCooldownSeconds) {
                event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
                event.setKickMessage(Messages.kickCooldownMessage);
            }
        }
    }

    @Override
    public void run() {
        // Expired keys are collected first and removed afterwards, because removing from a HashMap
        // while iterating its entry set would throw ConcurrentModificationException.
        final List<UUID> expired = new ArrayList<>();
        for (Map.Entry<UUID, Long> entry : kickTimes.entrySet()) {
            final long elapsed = System.currentTimeMillis() - entry.getValue();
            // This uses > while onLogin uses <, so an entry aged exactly the cooldown neither
            // blocks a login nor is pruned on that pass.
            if (elapsed > Config.kickCooldownSeconds * 1000) {
                expired.add(entry.getKey());
            }
        }
        expired.forEach(kickTimes::remove);
    }

    @EventHandler
    public void onKick(PlayerKickEvent event) {
        final Player player = event.getPlayer();
        kickTimes.put(player.getUniqueId(), System.currentTimeMillis());
    }

}
