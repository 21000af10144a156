/*
 * Keeps players out for a cooldown after a kick. onKick records the kick time for each UUID.
 * onLogin compares the time since that kick with Config.kickCooldownSeconds and refuses the login
 * with KICK_OTHER and the cooldown message. run, as a scheduled task, drops expired entries. All
 * three share the one HashMap of kick times.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import matrix.Flags;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class KickCooldownTracker extends BukkitRunnable implements Listener {
    private Map<UUID, Long> kickTimes = new HashMap();

    @EventHandler
    public void onKick(PlayerKickEvent playerKickEvent) {
        Player player = playerKickEvent.getPlayer();
        // A later kick overwrites the earlier time, so the cooldown restarts from the latest kick.
        this.kickTimes.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Scheduled task that drops kick entries older than Config.kickCooldownSeconds seconds.
     */
    public void run() {
        int mode = Flags.getFlags();
        ArrayList arrayList = new ArrayList();
        Iterator<Map.Entry<UUID, Long>> it = this.kickTimes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> next = it.next();
            if (mode == 0) {
                return;
            }
            if (System.currentTimeMillis() - next.getValue().longValue() > Config.kickCooldownSeconds * 1000) {
                // Keys are collected here and removed after the loop, since removing from the
                // HashMap while iterating its entries would throw ConcurrentModificationException.
                arrayList.add(next.getKey());
            }
        }
        arrayList.forEach((Consumer<UUID>) this.kickTimes::remove);
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent playerLoginEvent) {
        int mode = Flags.getFlags();
        UUID uniqueId = playerLoginEvent.getPlayer().getUniqueId();
        if (!this.kickTimes.containsKey(uniqueId)) {
            return;
        }
        // For example, a 30-second cooldown gives a limit of 30000 ms: a login 10000 ms after the
        // kick is refused, and one at 30000 ms or later passes. An allowed login leaves the entry
        // in place until run drops it.
        long elapsed = System.currentTimeMillis() - this.kickTimes.get(uniqueId).longValue();
        if (mode != 0) {
            if (elapsed >= 1000 * Config.kickCooldownSeconds) {
                return;
            }
            playerLoginEvent.setResult(PlayerLoginEvent.Result.KICK_OTHER);
        }
        playerLoginEvent.setKickMessage(Messages.kickCooldownMessage);
    }
}
