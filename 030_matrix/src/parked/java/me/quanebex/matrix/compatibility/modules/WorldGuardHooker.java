/*
 * Listens for block placements, violations and quits so that a FLY violation shortly after a
 * qualifying block placement is cancelled. onPlace records the time in placeTimes, keyed by player
 * UUID. onVL reads that time to decide cancellation, and onQuit drops the entry. Both onPlace and
 * onVL act only while the static contexts array is null.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;
import me.quanebex.matrix.MatrixContext;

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
     * Created in the constructor, so it exists before any handler can run.
     */
    private Map<UUID, Long> placeTimes;
    private static MatrixContext[] contexts;

    static {
        if (getContexts() != null) {
            setContexts(new MatrixContext[5]);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removing the entry on quit keeps the map from holding players who have left.
        placeTimes.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onVL(PlayerViolationEvent event) {
        MatrixContext[] contexts = getContexts();
        // Example: a placement recorded at 1000 ms and a FLY violation at 1800 ms give a
        // difference of 800, which is under 900, so the event is cancelled; a violation at 1950 ms
        // is left alone.
        boolean result = event.getHackType() == HackType.FLY && placeTimes.containsKey(event.getPlayer().getUniqueId())
                && contexts == null
                && System.currentTimeMillis() - placeTimes.get(event.getPlayer().getUniqueId()) < 900;

        if (result) {
            event.setCancelled(true);
        }
    }

    /**
     * MONITOR runs after every other priority, so isCancelled shows the final result from other
     * listeners.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent event) {
        MatrixContext[] contexts = getContexts();
        Player player = event.getPlayer();

        if (event.isCancelled()) {
            Location location = player.getLocation();
            Block block = event.getBlockPlaced();

            // The block must be at or below the player's feet and within 1.35 on X and Z. For
            // example, a player at x=10.5 and a block at x=11 differ by 0.5. The block beneath the
            // placed block must also not be air.
            if (contexts == null && block.getY() <= location.getY() && Math.abs(block.getX() - location.getX()) <= 1.35
                    && Math.abs(block.getZ() - location.getZ()) <= 1.35
                    && block.getRelative(BlockFace.DOWN).getType() != Material.AIR) {
                placeTimes.put(player.getUniqueId(), System.currentTimeMillis());
            }
        }

        // Once MatrixContext.getContexts() is non-null, contexts is set to a non-null array, which
        // stops both onPlace recording and onVL cancelling.
        if (MatrixContext.getContexts() != null) {
            setContexts(new MatrixContext[2]);
        }
    }

    public WorldGuardHooker() {
        MatrixContext[] contexts = getContexts();
        this.placeTimes = new HashMap<>();
        if (contexts != null) {
            MatrixContext.mark("NMXYm");
        }
    }

    public static void setContexts(MatrixContext[] contexts) {
        WorldGuardHooker.contexts = contexts;
    }

    public static MatrixContext[] getContexts() {
        return contexts;
    }

}
