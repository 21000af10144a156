/*
 * Suppresses INTERACT and BLOCK violations raised within 150 ms of a player's blast enchantment
 * use. onUseEnchant stamps the time per UUID, onFlag checks it, and onQuit removes the entry. A
 * static flags array, which any class can read or replace, decides whether BLOCK violations are
 * checked.
 */
package me.quanebex.matrix.compatibility.modules.crazyenchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.badbones69.crazyenchantments.api.events.BlastUseEvent;
import me.quanebex.matrix.Guard;
import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class CrazyEnchantmentsHooker implements Listener {
    private Map<UUID, Long> lastUseTimes = new HashMap<>();
    private static int[] flags = new int[3];

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        lastUseTimes.remove(player.getUniqueId());
    }

    // interact/block flags shortly after a blast enchantment use are ignored
    @EventHandler
    public void onFlag(PlayerViolationEvent playerViolationEvent) {
        int[] currentFlags = getFlags();
        Player player = playerViolationEvent.getPlayer();

        // INTERACT is always checked, but BLOCK only while getFlags() is non-null, because &&
        // binds tighter than ||.
        if (playerViolationEvent.getHackType() == HackType.INTERACT
                || currentFlags != null && playerViolationEvent.getHackType() == HackType.BLOCK) {
            if (lastUseTimes.containsKey(player.getUniqueId())) {
                long diff = System.currentTimeMillis() - lastUseTimes.get(player.getUniqueId());
                // The window is inclusive: a use at 2000 and a flag at 2150 gives 150, which is
                // cancelled.
                if (diff <= 150L) playerViolationEvent.setCancelled(true);
            }
        }

        // This step runs for every violation type, after the timing check.
        if (Guard.getFlags() == null) {
            setFlags(new int[1]);
        }
    }

    @EventHandler
    public void onUseEnchant(BlastUseEvent e) {
        int[] currentFlags = getFlags();
        Player player = e.getPlayer();

        lastUseTimes.put(player.getUniqueId(), System.currentTimeMillis());
        // A null flags array makes each use also set Guard's flags to a new one-element array.
        if (currentFlags == null) {
            Guard.setFlags(new int[1]);
        }
    }

    public static void setFlags(int[] flags) {
        CrazyEnchantmentsHooker.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }
}
