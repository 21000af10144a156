/*
 * Suppresses fly violations that follow a cancelled block placement under a player. onPlace
 * records per-UUID times of such placements, onVL cancels FLY violation events within 900 ms of
 * that time, and onQuit drops the entry. Both handlers act only while the static hooked flag is
 * false, and onPlace flips that flag after each placement whenever MatrixUtils holds a marker.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.api.events.PlayerViolationEvent;
import me.quanebex.matrix.MatrixUtils;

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
    private static boolean hooked = false;
    /**
     * Last qualifying cancelled-placement time in epoch milliseconds per player UUID, overwritten
     * by each newer one.
     */
    private Map<UUID,Long> lastPlaceTimes;

    static {
        if (!isUnhooked()) {
            setHooked(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the entry on quit keeps departed players out of the map and stops an old time
        // from applying after they rejoin.
        lastPlaceTimes.remove(event.getPlayer().getUniqueId());
    }

    public WorldGuardHooker() {
        boolean unhooked = isUnhooked();
        this.lastPlaceTimes = new HashMap<>();
        if (!unhooked) {
            MatrixUtils.setMarker("Uc8Tjb");
        }
    }

    /**
     * MONITOR priority runs after other listeners, so isCancelled shows the placement's final
     * outcome.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent event) {
        boolean hookedAtStart = isHooked();
        Player p = event.getPlayer();

        // 记录玩家在脚下附近放置方块被取消的时间
        if (event.isCancelled() && !hookedAtStart) {
            Location loc = p.getLocation();
            Block block = event.getBlockPlaced();
            // Integer block coordinates are compared with the player's exact position: with the
            // player at x 10.5, a block at x 10 passes (0.5) and one at x 9 fails (1.5).
            if (block.getY() <= loc.getY() && Math.abs(block.getX() - loc.getX()) <= 1.35) {
                if (Math.abs(block.getZ() - loc.getZ()) <= 1.35) {
                    Block b = block.getRelative(BlockFace.DOWN);

                    if (b.getType() != Material.AIR) {
                        lastPlaceTimes.put(p.getUniqueId(), System.currentTimeMillis());
                    }
                }
            }
        }
        if (MatrixUtils.getMarker() != null) {
            setHooked(!hookedAtStart);
        }
    }

    @EventHandler
    public void onVL(PlayerViolationEvent event) {
        // 放置被取消后900毫秒内的飞行违规将被取消
        if(!isHooked()) {
            if(event.getHackType() != HackType.FLY)return;

            boolean recentPlaced = lastPlaceTimes.containsKey(event.getPlayer().getUniqueId());
            if(!recentPlaced)return;

            long timeDiff = System.currentTimeMillis() - lastPlaceTimes.get(event.getPlayer().getUniqueId());
            // A placement recorded at 1000 ms clears a fly violation at 1899 ms but not one at
            // 1900 ms.
            boolean recentlyUsed = timeDiff < 900;
            if(recentlyUsed) {
                event.setCancelled(true);
            }
        }
    }

    public static void setHooked(boolean hooked) {
        WorldGuardHooker.hooked = hooked;
    }

    public static boolean isHooked() {
        return hooked;
    }

    public static boolean isUnhooked() {
        return !isHooked();
    }

}
