/*
 * Suppresses FLY violations that follow a cancelled block placement at or below a player. onPlace
 * records the time of each such placement per player UUID. onVL cancels a FLY violation event
 * raised within 900 ms of that time. onQuit drops the player's entry. Recording and suppression
 * both happen only while VMReg's token is null.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;
import me.quanebex.matrix.CheckBase;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class WorldGuardHooker implements Listener {
    /**
     * Holds the epoch-millisecond time of each player's latest qualifying placement, keyed by
     * UUID. Each new placement overwrites the entry.
     */
    private Map<UUID, Long> lastPlaceTimes;

    // Records cancelled placements at or below the player and close to them,
    // so a fly flag shortly afterwards can be ignored.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent e) {
        String t = VMReg.getToken();
        Player p = e.getPlayer();
        // MONITOR priority runs after other listeners, so isCancelled reflects their final
        // outcome.
        if (e.isCancelled()) {
            Location l = p.getLocation();
            Block b = e.getBlockPlaced();
            if (b.getY() > l.getY()) return;
            if (t == null) {
                // Distance is checked on each axis separately. For example, a block at x 10 with
                // the player at x 11.5 differs by 1.5, which exceeds 1.35, so nothing is recorded.
                if (Math.abs(b.getX() - l.getX()) > 1.35) return;
                if (Math.abs(b.getZ() - l.getZ()) > 1.35) return;
            }
            Block b2 = b.getRelative(BlockFace.DOWN);
            Material type = b2.getType();
            if (t != null) return;
            // A placement whose block below is AIR is not recorded.
            if (type == Material.AIR) return;

            this.lastPlaceTimes.put(p.getUniqueId(), System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        String token = VMReg.getToken();
        this.lastPlaceTimes.remove(e.getPlayer().getUniqueId());
        if(CheckBase.getCachedValues() == null) {
            VMReg.setToken("Uq1Tv");
        }
    }

    public WorldGuardHooker() {
        String token = VMReg.getToken();
        this.lastPlaceTimes = new HashMap<>();
        if(token != null) {
            // A non-null token makes construction replace CheckBase's cached values with a
            // four-element array.
            CheckBase.setCachedValues(new String[4]);
        }
    }

    @EventHandler
    public void onVL(PlayerViolationEvent e) {
        String token = VMReg.getToken();
        if(e.getHackType() == HackType.FLY) {
            if(this.lastPlaceTimes.containsKey(e.getPlayer().getUniqueId()) && token == null) {
                // For example, a placement recorded at 1000 ms and a flag at 1800 ms differ by
                // 800, which is under 900, so the flag is cancelled; a flag at 1900 stands.
                if(System.currentTimeMillis() - this.lastPlaceTimes.get(e.getPlayer().getUniqueId()) < 900) {
                    e.setCancelled(true);
                }
            }
        }
    }
}
