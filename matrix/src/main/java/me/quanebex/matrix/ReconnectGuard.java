/*
 * Blocks quick rejoins after a kick. The kick handler records each player's kick time by UUID. The
 * login handler compares elapsed time against Config.kickCooldownSeconds, and run, as a scheduled
 * task, drops entries older than that. All three share the kickTimes map.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import matrix.Flags;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class ReconnectGuard extends BukkitRunnable implements Listener {
    private Map<UUID, Long> kickTimes = new HashMap<>();

    @EventHandler
    public void onPlayerKick(PlayerKickEvent e) {
        Player player = e.getPlayer();
        kickTimes.put(player.getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent e) {
        // When Flags.getFlags() is zero, the elapsed-time check is skipped and a player with a
        // recorded kick only has the cooldown message set.
        boolean o = Flags.getFlags() != 0;
        UUID uuid = e.getPlayer().getUniqueId();
        if (kickTimes.containsKey(uuid)) {
            long passed = System.currentTimeMillis() - kickTimes.get(uuid);
            if (o) {
                // The cooldown is converted to milliseconds. With 5 seconds and a kick 3000 ms
                // ago, 3000 < 5000, so the login is refused.
                if (passed < Config.kickCooldownSeconds * 1000) {
                    e.setResult(PlayerLoginEvent.Result.KICK_OTHER);
                } else {
                    return;
                }
            }
            e.setKickMessage(Messages.kickCooldownMessage);
        }
    }

    @Override
    public void run() {
        boolean o = Flags.getFlags() != 0;
        // Expired keys are collected first and removed after the loop, because removing from the
        // map while iterating its entrySet would throw ConcurrentModificationException.
        List<UUID> needDelete = new ArrayList<>();
        for (Map.Entry<UUID, Long> next : kickTimes.entrySet()) {
            if (!o) {
                return;
            }
            if (System.currentTimeMillis() - next.getValue() > Config.kickCooldownSeconds * 1000) {
                needDelete.add(next.getKey());
            }
        }
        needDelete.forEach(kickTimes::remove);
    }
}
