/*
 * Cancels FLY violation events for a player shortly after one of their block placements was
 * cancelled, when that block lies at or below them and close by. onPlace stores a timestamp per
 * player UUID, onVL reads it, and onQuit drops it. The static block sets the token when the class
 * loads, because the field has no initializer and is still null at that point.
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
    /**
     * Holds the last qualifying cancelled-placement time in milliseconds; an entry is removed only
     * on quit.
     */
    private Map<UUID, Long> placeTimes = new HashMap<>();

    @EventHandler
    public void onVL(PlayerViolationEvent e) {
        if (e.getHackType() != HackType.FLY) return;

        if(placeTimes.containsKey(e.getPlayer().getUniqueId())) {
            // Placed at t=1000 ms, a violation at 1800 ms (800 < 900) is cancelled; one at 2000 ms
            // is not.
            if(System.currentTimeMillis() - placeTimes.get(e.getPlayer().getUniqueId()) < 900) {
                e.setCancelled(true);
            }
        }
    }

    /**
     * MONITOR priority runs last, so the cancelled state read here is the final one.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent event) {
        final Player player = event.getPlayer();
        if (event.isCancelled()) {
            final Location playerLoc = player.getLocation();
            final Block block = event.getBlockPlaced();

            // only blocks placed at or below the player's height and close to them count
            if (block.getY() > playerLoc.getY()) return;
            // Block coordinates are whole numbers and the player's are not: block x=10 with player
            // x=11.2 gives 1.2, which passes.
            if (Math.abs(block.getX() - playerLoc.getX()) > 1.35) return;
            if (Math.abs(block.getZ() - playerLoc.getZ()) > 1.35) return;

            Block belowBlock = block.getRelative(BlockFace.DOWN);
            // A placed block with air directly beneath it is not recorded.
            if (belowBlock.getType() == Material.AIR) return;

            placeTimes.put(player.getUniqueId(), System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        placeTimes.remove(e.getPlayer().getUniqueId());
    }

    static {
        if(getToken() == null) {
            setToken("izQ2zb");
        }
    }

    public static void setToken(String token) {
        WorldGuardHooker.token = token;
    }

    public static String getToken() {
        return token;
    }

    private static String token;
}
