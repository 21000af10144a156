/*
 * Suppresses fly violations that follow a cancelled block placement beneath the player. onPlace
 * records, per player UUID, when such a placement was cancelled, and onVL cancels a FLY violation
 * event for that player within 900 ms of it. onQuit drops the entry. Both the recording and the
 * cancelling act only while the static marker is null.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.StringCache;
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
     * Time of the last qualifying cancelled placement per player, in epoch milliseconds; each new
     * one overwrites the previous one.
     */
    private Map<UUID, Long> placeTimes;
    private static String marker;

    static {
        if (getMarker() != null) {
            setMarker("ZbHLBb");
        }
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent e) {
        // Removes the player's entry so the map keeps no timestamps for players who have left.
        this.placeTimes.remove(e.getPlayer().getUniqueId());
    }

    public WorldGuardHooker() {
        final String marker = getMarker();
        this.placeTimes = new HashMap<UUID, Long>();
        if (marker != null) {
            StringCache.setEntries(new String[2]);
        }
    }

    /**
     * MONITOR runs last, so isCancelled already reflects what every other listener decided.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(final BlockPlaceEvent event) {
        final String marker = getMarker();
        final Player player = event.getPlayer();
        if (event.isCancelled()) {
            final Location playerLocation = player.getLocation();
            final Block block = event.getBlockPlaced();
            try {
                // a cancelled placement close below the player that had solid ground under it
                if (marker == null
                        && block.getY() <= playerLocation.getY()
                        && Math.abs(block.getX() - playerLocation.getX()) <= 1.35
                        && Math.abs(block.getZ() - playerLocation.getZ()) <= 1.35
                        && block.getRelative(BlockFace.DOWN).getType() != Material.AIR) {
                    this.placeTimes.put(player.getUniqueId(), System.currentTimeMillis());
                }
            }
            catch (final RuntimeException ex) {
                throw unwrap(ex);
            }
        }
        if (StringCache.getEntries() != null) {
            setMarker("Rftetc");
        }
    }

    @EventHandler
    public void onVL(final PlayerViolationEvent event) {
        final String marker = getMarker();
        if (event.getHackType() != HackType.FLY) {
            return;
        }
        try {
            // Example: a placement recorded at 10000 and a flag at 10800 gives 800 < 900, so the
            // event is cancelled; a flag at 10900 passes.
            if (marker == null && this.placeTimes.containsKey(event.getPlayer().getUniqueId()) && System.currentTimeMillis() - this.placeTimes.get(event.getPlayer().getUniqueId()) < 900L) {
                event.setCancelled(true);
            }
        }
        catch (final RuntimeException ex) {
            throw unwrap(ex);
        }
    }

    public static void setMarker(final String marker) {
        WorldGuardHooker.marker = marker;
    }

    public static String getMarker() {
        return WorldGuardHooker.marker;
    }

    private static RuntimeException unwrap(final RuntimeException ex) {
        return ex;
    }
}
