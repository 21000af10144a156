/*
 * Refuses logins for Config.kickCooldownSeconds after a player is kicked. Kick events record the
 * time per UUID, login events compare the current time against it, and run, when scheduled, prunes
 * entries past the cooldown.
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

public class LoginCooldownTask extends BukkitRunnable implements Listener {

    /**
     * A plain HashMap shared by both handlers and run.
     */
    private Map<UUID, Long> quitTimes = new HashMap<>();

    @EventHandler
    public void onLogin(PlayerLoginEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();

        if(quitTimes.containsKey(uuid)) {
            // Example: with a 5-second cooldown and a kick 3000 ms ago, 3000 < 5000, so the login
            // is refused.
            long diff = System.currentTimeMillis() - quitTimes.get(uuid);
            if (diff < 1000 * Config.kickCooldownSeconds) {
                event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
                event.setKickMessage(Messages.kickCooldownMessage);
            }
        }
    }

    @EventHandler
    public void onKick(PlayerKickEvent event) {
        Player player = event.getPlayer();
        quitTimes.put(player.getUniqueId(),System.currentTimeMillis());
    }

    @Override
    public void run() {
        // Keys are collected first and removed afterwards, since removing during iteration of the
        // entry set would throw ConcurrentModificationException.
        List<UUID> removal = new ArrayList<>();
        for (Map.Entry<UUID, Long> entry : quitTimes.entrySet()) {
            // Strictly greater, so an entry exactly at the limit survives one more run; login
            // already allows it then because that check uses less-than.
            if(System.currentTimeMillis() - entry.getValue() > Config.kickCooldownSeconds*1000) {
                removal.add(entry.getKey());
            }
        }
        removal.forEach(quitTimes::remove);
    }
}
