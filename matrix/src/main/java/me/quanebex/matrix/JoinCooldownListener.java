/*
 * Keeps players out for a while after a kick: onKick records the kick time by UUID, onLogin
 * refuses a login within Config.kickCooldownSeconds of that kick and sets
 * Messages.kickCooldownMessage, and run purges expired entries whenever it is scheduled.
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

public class JoinCooldownListener extends BukkitRunnable implements Listener {

    private Map<UUID, Long> lastKickTimes = new HashMap<>();

    @EventHandler
    public void onKick(PlayerKickEvent e) {
        Player player = e.getPlayer();
        lastKickTimes.put(player.getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        if(lastKickTimes.containsKey(uuid)) {
            // Example: with a cooldown of 5 seconds the limit is 5000 ms, so a login 3000 ms after
            // the kick is refused and one 6000 ms after is allowed.
            if(System.currentTimeMillis()-lastKickTimes.get(uuid) < 1000 * Config.kickCooldownSeconds) {
                e.setResult(PlayerLoginEvent.Result.KICK_OTHER);
                e.setKickMessage(Messages.kickCooldownMessage);
            }
        }
    }

    public void run() {
        List<UUID> s = new ArrayList<>();
        for (Map.Entry<UUID, Long> iterator : lastKickTimes.entrySet()) {
            if(System.currentTimeMillis()-iterator.getValue() > Config.kickCooldownSeconds * 1000) {
                s.add(iterator.getKey());
            }
        }
        // Keys are gathered first and removed after the loop, since removing from a HashMap while
        // iterating its entry set would throw ConcurrentModificationException.
        s.forEach(lastKickTimes::remove);
    }
}
