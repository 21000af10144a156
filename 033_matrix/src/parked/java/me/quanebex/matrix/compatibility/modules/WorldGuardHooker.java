/*
 * Cancels FLY violations that closely follow a refused block placement under the player. A
 * placement that is still cancelled at MONITOR priority, near and not above the player's feet,
 * stores the time under the player's UUID. A FLY PlayerViolationEvent that arrives within 900 ms
 * of that time is then cancelled.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;
import me.quanebex.matrix.DecodeHelper;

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
    private Map<UUID, Long> placeTimes;
    private static String[] markers;

    static {
        if (getMarkers() != null) {
            setMarkers(new String[5]);
        }
    }

    public WorldGuardHooker() {
        String[] markers = getMarkers();
        placeTimes = new HashMap<>();
        if (markers != null) {
            DecodeHelper.decode("daJuob");
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        placeTimes.remove(event.getPlayer().getUniqueId());
    }

    /**
     * MONITOR runs after all other priorities, so the cancelled flag read here is final.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent event) {
        String[] markers = getMarkers();
        Player player = event.getPlayer();
        if(event.isCancelled() && markers == null) {
            Location cloneLoc = player.getLocation();
            // Integer block coordinates are compared with the exact position: a player at x 10.6
            // and a block at x 10 differ by 0.6, within 1.35.
            if(event.getBlockPlaced().getY() <= cloneLoc.getY()
                    && Math.abs(event.getBlockPlaced().getX() - cloneLoc.getX()) <= 1.35
                    && Math.abs(event.getBlockPlaced().getZ() - cloneLoc.getZ()) <= 1.35) {
                Block block = event.getBlockPlaced().getRelative(BlockFace.DOWN);
                if(block.getType() != Material.AIR) {
                    placeTimes.put(player.getUniqueId(), System.currentTimeMillis());
                }
            }
        }
        if (DecodeHelper.getMarkers() != null) {
            setMarkers(new String[2]);
        }
    }

    @EventHandler
    public void onVL(PlayerViolationEvent event) {
        String[] markers = getMarkers();
        if(event.getHackType() != HackType.FLY) return;
        if(markers != null || !placeTimes.containsKey(event.getPlayer().getUniqueId())) return;
        // Example: a record at 1000 ms and a FLY violation at 1800 ms give 800, which is below
        // 900, so the violation is cancelled; at 2000 ms it stands.
        long calc = System.currentTimeMillis() - placeTimes.get(event.getPlayer().getUniqueId());
        if(calc < 900) {
            event.setCancelled(true);
        }
    }

    public static void setMarkers(String[] markers) {
        WorldGuardHooker.markers = markers;
    }

    public static String[] getMarkers() {
        return markers;
    }
}
