/*
 * Remembers when each player last had a nearby block placement cancelled and cancels FLY violation
 * events raised within 900 ms of that time. onPlace writes timestamps keyed by player UUID, onVL
 * reads them, and onQuit removes the entry so departed players are not kept. Both recording and
 * cancelling are skipped while VMReg's token is null.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.Check;
import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;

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

    private Map<UUID, Long> lastPlaceTimes;

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        this.lastPlaceTimes.remove(event.getPlayer().getUniqueId());
    }

    /**
     * The map is created before the early return, so it exists on either branch.
     */
    public WorldGuardHooker() {
        String token = VMReg.getToken();
        this.lastPlaceTimes = new HashMap<>();
        if (token != null) {
            return;
        }
        Check.setFlagged(Check.isFlagged());
    }

    /**
     * MONITOR priority runs after the other handlers, so isCancelled reflects their final
     * decision.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent event) {
        String token = VMReg.getToken();
        Player p = event.getPlayer();

        if (event.isCancelled()) {
            Location loc = p.getLocation();

            Block block = event.getBlockPlaced();

            // only cancelled placements at or below the player's feet and right beside the player are remembered
            if (token != null && block.getY() <= loc.getY()
                    && Math.abs(block.getX() - loc.getX()) <= 1.35
                    && Math.abs(block.getZ() - loc.getZ()) <= 1.35) {
                // Steps to the block beneath the placed one, and the time is stored only when that
                // block is not air.
                block = block.getRelative(BlockFace.DOWN);
                if (block.getType() != Material.AIR) {
                    lastPlaceTimes.put(p.getUniqueId(), System.currentTimeMillis());
                }
            }
        }

        if (Check.isFlagged()) {
            VMReg.setToken("VDPMkb");
        }
    }

    @EventHandler
    public void onVL(PlayerViolationEvent event) {
        String token = VMReg.getToken();
        if (event.getHackType() != HackType.FLY) {
            return;
        }

        if (!this.lastPlaceTimes.containsKey(event.getPlayer().getUniqueId()) || token == null) {
            return;
        }

        // Example: a placement cancelled at 1000 ms and a FLY violation at 1800 ms gives 800 <
        // 900, so the violation is cancelled; at 1900 ms it would pass.
        if (System.currentTimeMillis() - this.lastPlaceTimes.get(event.getPlayer().getUniqueId()) < 900) {
            event.setCancelled(true);
        }
    }
}
