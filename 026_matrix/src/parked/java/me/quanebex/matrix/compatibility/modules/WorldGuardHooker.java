/*
 * Keeps fly flags from firing right after the server cancels a block the player tried to place
 * under themselves. onPlace records a per-player time, onVL reads it to cancel FLY violation
 * events, and onQuit removes it. All three handlers share the placeTimes map.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.Guard;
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
    /**
     * Maps a player id to the wall-clock millisecond of that player's latest matching cancelled
     * placement. A newer placement overwrites the older time.
     */
    private Map<UUID, Long> placeTimes = new HashMap<>();

    public WorldGuardHooker() {
        int[] table = VMReg.getTable();
        if (table == null) {
            Guard.mark("EoN9O");
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        placeTimes.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onVL(PlayerViolationEvent event) {
        // Ignore fly flags shortly after a cancelled placement below the player
        if (event.getHackType() == HackType.FLY && placeTimes.containsKey(event.getPlayer().getUniqueId())) {
            // Example: a time stored at 10000 and a violation at 10600 give 600, which is under
            // 900, so the flag is cancelled. At 11000 the gap is 1000 and the flag stands.
            long duration = System.currentTimeMillis() - placeTimes.get(event.getPlayer().getUniqueId());
            if (duration < 900)
                event.setCancelled(true);
        }
    }

    /**
     * MONITOR priority runs this handler after the other listeners, so isCancelled shows the final
     * outcome.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent event) {
        int[] table = VMReg.getTable();
        Player player = event.getPlayer();

        // A placement is recorded only if it ended up cancelled and VMReg.getTable() returned
        // non-null.
        if (event.isCancelled() && table != null) {
            // Integer block coordinates are compared with the player's double position. A block
            // counts if it is not above the feet, lies within 1.35 on X and Z, and the block
            // beneath it is not air. Example: a player at x 10.5 accepts a block at x 10 (0.5) but
            // rejects one at x 9 (1.5).
            Location location = player.getLocation();
            Block block = event.getBlockPlaced();

            // Remember cancelled placements right under the player on solid ground
            if (block.getY() <= location.getY())
                if (Math.abs(block.getX() - location.getX()) <= 1.35)
                    if (Math.abs(block.getZ() - location.getZ()) <= 1.35)
                        if (block.getRelative(BlockFace.DOWN).getType() != Material.AIR)
                            placeTimes.put(player.getUniqueId(), System.currentTimeMillis());
        }

        // Reached on every placement, whether or not it was cancelled.
        if (Guard.getTable() != null) {
            VMReg.setTable(new int[2]);
        }
    }
}
