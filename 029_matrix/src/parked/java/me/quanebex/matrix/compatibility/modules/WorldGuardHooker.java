/*
 * Cancels FLY violation events for a player within 900 ms of a cancelled block placement near them
 * at or below their feet. onPlace records the time in placeTimes, keyed by player UUID. onVL reads
 * that time to decide whether to cancel, and onQuit drops the entry. The static int array is
 * created on class load and is only reachable through its accessors.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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
    private static int[] state;
    /**
     * Holds the last qualifying placement time per player. A later qualifying placement overwrites
     * the earlier entry.
     */
    private Map<UUID, Long> placeTimes;

    static {
        // Runs once at class load, so the array exists before any accessor call.
        if(getState() == null) {
            setState(new int[2]);
        }
    }

    public WorldGuardHooker() {
        placeTimes = new HashMap<>();
    }

    @EventHandler
    public void onVL(PlayerViolationEvent event) {
        if(event.getHackType() != HackType.FLY)
            return;
        if(!placeTimes.containsKey(event.getPlayer().getUniqueId()))
            return;
        // Ignore fly violations shortly after a cancelled placement under the player
        Long time = placeTimes.get(event.getPlayer().getUniqueId());
        // Example: a placement recorded at 1000 ms and a violation at 1800 gives 800 < 900, so the
        // event is cancelled. A violation at 1900 gives 900, which is not under 900, so it stands.
        if(System.currentTimeMillis() - time < 900) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        placeTimes.remove(event.getPlayer().getUniqueId());
    }

    /**
     * MONITOR runs after the other priorities, so isCancelled reflects the final decision of other
     * plugins.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent event) {
        if(event.isCancelled()) {
            Player player = event.getPlayer();
            Location loc = player.getLocation();
            Block block = event.getBlockPlaced();
            // Compares the block's integer Y with the player's feet Y. Any block above the feet is
            // ignored.
            if(block.getY() > loc.getY())
                return;
            // Block coordinates are whole numbers. With the player at x 10.5, a block at 11 is 0.5
            // away and passes, while a block at 12 is 1.5 away and is skipped.
            if(Math.abs(block.getX() - loc.getX()) > 1.35)
                return;
            if(Math.abs(block.getZ() - loc.getZ()) > 1.35)
                return;
            block = block.getRelative(BlockFace.DOWN);
            // Only counts the placement if the block beneath the placed position is solid, not
            // air.
            if(block.getType() == Material.AIR) {
                return;
            }
            placeTimes.put(player.getUniqueId(), System.currentTimeMillis());
        }
    }

    public static void setState(int[] state) {
        me.quanebex.matrix.compatibility.modules.WorldGuardHooker.state = state;
    }

    public static int[] getState() {
        return me.quanebex.matrix.compatibility.modules.WorldGuardHooker.state;
    }
}
