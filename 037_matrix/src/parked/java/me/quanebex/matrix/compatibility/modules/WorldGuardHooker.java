/*
 * Suppresses fly violations that arrive within 900 ms of a cancelled block placement at or below
 * the player. onPlace runs at MONITOR priority, so it sees the final cancelled state after other
 * listeners, and stamps the time for that player's UUID in lastPlaceTimes. onVL reads that stamp
 * when a violation fires, and onQuit drops the entry when the player leaves.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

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

    @Getter
    @Setter
    private static String[] stringCache = new String[2];
    /**
     * Time of the last qualifying cancelled placement in epoch milliseconds, keyed by player UUID;
     * a newer placement overwrites the older time.
     */
    private Map<UUID, Long> lastPlaceTimes = new HashMap<>();

    // Fly violations shortly after a cancelled placement near the player are ignored
    @EventHandler
    public void onVL(PlayerViolationEvent event) {
        if (event.getHackType() == HackType.FLY) {
            if (!lastPlaceTimes.containsKey(event.getPlayer().getUniqueId()))
                return;

            long timeDifference = System.currentTimeMillis() - lastPlaceTimes.get(event.getPlayer().getUniqueId());

            // Example: a placement recorded at 10,000 ms and a violation at 10,500 ms give 500, so
            // the violation is cancelled; at 11,000 ms the difference is 1,000 and the violation
            // stands.
            if (timeDifference < 900)
                event.setCancelled(true);
        }
    }

    // Records cancelled placements at or below the player, close to them and resting on a solid block
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();

        if (event.isCancelled()) {
            Location location = player.getLocation();
            Block block = event.getBlockPlaced();
            if (block.getY() > location.getY()) {
                return;
            }
            // Block coordinates are whole numbers at the block's corner while the location is
            // fractional, so block x 10 and player x 11.2 differ by 1.2 and pass.
            if (Math.abs(block.getX() - location.getX()) <= 1.35 &&
                    Math.abs(block.getZ() - location.getZ()) <= 1.35) {
                // Any block type other than air beneath the placed block qualifies.
                if (block.getRelative(BlockFace.DOWN).getType() != Material.AIR) {
                    lastPlaceTimes.put(player.getUniqueId(), System.currentTimeMillis());
                }
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        lastPlaceTimes.remove(event.getPlayer().getUniqueId());
    }

}
