/*
 * Tracks when each player last used a blast enchantment and uses that time to cancel
 * PlayerViolationEvents. The rule applied depends on getLimit, which returns 105 while the static
 * enchant state is zero and 0 otherwise. When CheckBase's cached values are null, onUseEnchant
 * sets the state to the limit plus one (106 from the initial 0), which turns the limit to zero.
 * onFlag then replaces the cached values with a five-element array.
 */
package me.quanebex.matrix.compatibility.modules.crazyenchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.badbones69.crazyenchantments.api.events.BlastUseEvent;
import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;
import me.quanebex.matrix.CheckBase;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class CrazyEnchantmentsHooker implements Listener {
    /**
     * Holds the epoch-millisecond time of each player's latest BlastUseEvent, keyed by UUID;
     * onQuit removes the entry.
     */
    private Map<UUID,Long> lastUseTimes;

    @EventHandler
    public void onUseEnchant(BlastUseEvent e) {
        int limit = getLimit();
        Player p = e.getPlayer();
        this.lastUseTimes.put(p.getUniqueId(),System.currentTimeMillis());

        if(CheckBase.getCachedValues() == null) {
            setEnchantState(limit + 1);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        this.lastUseTimes.remove(p.getUniqueId());
    }

    // Ignores interact/block flags raised right after a blast enchantment was used.
    @EventHandler
    public void onFlag(PlayerViolationEvent e) {
        int limit = getLimit();
        Player p = e.getPlayer();
        // With a non-zero limit, INTERACT and BLOCK flags are cancelled within 150 ms of the last
        // blast use. For example, a use at 5000 and a flag at 5150 is cancelled, while a flag at
        // 5151 is not.
        if(limit != 0) {
            if(e.getHackType() == HackType.INTERACT || e.getHackType() == HackType.BLOCK) {
                if(this.lastUseTimes.containsKey(p.getUniqueId())) {
                    if(System.currentTimeMillis() - this.lastUseTimes.get(p.getUniqueId()) <= 150) {
                        e.setCancelled(true);
                    }
                }
            }
        } else if(e.getHackType() == HackType.INTERACT) {
            if(!this.lastUseTimes.containsKey(p.getUniqueId())) {
                e.setCancelled(true);
            }
        }
        if(limit == 0) {
            CheckBase.setCachedValues(new String[5]);
        }
    }

    public CrazyEnchantmentsHooker() {
        this.lastUseTimes = new HashMap<>();
    }

    private static int state;

    static {
        // The state starts at zero, so this branch is skipped at class load.
        if(getEnchantState() != 0) {
            setEnchantState(88);
        }
    }

    public static void setEnchantState(int state) {
        CrazyEnchantmentsHooker.state = state;
    }

    public static int getEnchantState() {
        return CrazyEnchantmentsHooker.state;
    }

    public static int getLimit() {
        int v = getEnchantState();
        // Callers only test whether the result is zero, apart from onUseEnchant, which writes the
        // result plus one back into the state.
        return v == 0 ? 105 : 0;
    }

    private static RuntimeException passException(RuntimeException e) {
        return e;
    }

}
