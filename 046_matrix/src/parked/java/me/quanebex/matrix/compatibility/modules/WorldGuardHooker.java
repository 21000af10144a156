/*
 * Suppresses FLY violations that arrive soon after a player's cancelled block placement close
 * beneath them. onPlace records the time of such a placement per player UUID, onVL compares the
 * current time against it, and onQuit removes the entry. The map belongs to one listener instance,
 * so all three handlers must be registered on the same object.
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
    private Map<UUID, Long> lastPlaceTimes;

    public WorldGuardHooker() {
        String hookToken = VMReg.getHookToken();
        lastPlaceTimes = new HashMap<>();
        if (hookToken == null) {
            Guard.setFlags(new int[1]);
        }
    }

    // fly flags shortly after a cancelled placement are ignored
    @EventHandler
    public void onVL(PlayerViolationEvent playerViolationEvent) {
        if (playerViolationEvent.getHackType() != HackType.FLY)
            return;

        if (lastPlaceTimes.containsKey(playerViolationEvent.getPlayer().getUniqueId())) {
            long diff = System.currentTimeMillis() - lastPlaceTimes.get(playerViolationEvent.getPlayer().getUniqueId());

            // The window is strict: placed at 1000 and flagged at 1850 gives 850, which is
            // cancelled, while a flag at 1900 is not.
            if (diff < 900L)
                playerViolationEvent.setCancelled(true);
        }
    }

    /**
     * MONITOR runs after the other priorities, so isCancelled reflects what earlier handlers
     * decided.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlace(BlockPlaceEvent event) {
        String hookToken = VMReg.getHookToken();
        Player player = event.getPlayer();

        if (event.isCancelled()) {
            Location playerLocation = player.getLocation();
            Block blockPlaced = event.getBlockPlaced();
            // With a token set, only placements at or below the player's feet and within 1.35
            // blocks on X and Z go on; for example, a player at X 10.5 and a block at X 9 differ
            // by 1.5, so the placement is skipped.
            if (hookToken != null) {
                if (blockPlaced.getY() > playerLocation.getY()) return;
                else if (Math.abs(blockPlaced.getX() - playerLocation.getX()) > 1.35) return;
                else if (Math.abs(blockPlaced.getZ() - playerLocation.getZ()) > 1.35) return;
            } else {
                // Without a token, the handler returns before any time is recorded.
                if (blockPlaced.getY() > playerLocation.getY()) return;
                blockPlaced.getRelative(BlockFace.DOWN).getType();
                return;
            }

            // only placements resting on a non-air block count
            Block underneath = blockPlaced.getRelative(BlockFace.DOWN);

            if (underneath.getType() == Material.AIR) return;

            lastPlaceTimes.put(player.getUniqueId(), System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        lastPlaceTimes.remove(player.getUniqueId());

        if (Guard.getFlags() == null) {
            VMReg.setHookToken("AH63I");
        }
    }
}
