/*
 * Refuses logins for a cooldown after a kick. Kicks stamp the player's UUID with the current time
 * in a shared map, logins are refused while under Config.kickCooldownSeconds has passed, and run
 * prunes stamps past the cooldown.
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

public class LoginTimeoutTracker extends BukkitRunnable implements Listener {
    private Map<UUID, Long> lastSeen = new HashMap<>();

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        if (lastSeen.containsKey(uuid)) {
            long diff = System.currentTimeMillis() - lastSeen.get(uuid);
            // Seconds become milliseconds; with a 5-second cooldown, a login 3000 ms after the
            // kick gives 3000 < 5000 and is refused.
            if(diff < 1000 * Config.kickCooldownSeconds){
                event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
                event.setKickMessage(Messages.kickCooldownMessage);
            }
        }
    }

    @Override
    public void run() {
        List<UUID> remove = new ArrayList<>();
        for (Map.Entry<UUID, Long> entry : lastSeen.entrySet()) {
            if (System.currentTimeMillis() - entry.getValue() > 1000 * Config.kickCooldownSeconds) {
                remove.add(entry.getKey());
            }
        }
        // Removal waits until iteration ends, since removing inside the entry-set loop would throw
        // ConcurrentModificationException.
        remove.forEach(lastSeen::remove);
    }

    @EventHandler
    public void onPlayerKick(PlayerKickEvent event) {
        Player player = event.getPlayer();
        lastSeen.put(player.getUniqueId(), System.currentTimeMillis());
    }
}
