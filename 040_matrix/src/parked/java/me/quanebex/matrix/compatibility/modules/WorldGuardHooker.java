/*
 * A listener that records, per player UUID, the time of the last cancelled block placement at or
 * below the player's feet with solid ground under the block. It cancels FLY violation events
 * arriving within 900 ms of that time. The static flag gates both halves: while it is set, onPlace
 * stores nothing and onVL cancels nothing. Quitting removes the player's entry, and the
 * constructor and onQuit also update ServerStats or the flag.
 */
package me.quanebex.matrix.compatibility.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.quanebex.matrix.ServerStats;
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
    String flag = getFlag();
    this.lastPlaceTimes = new HashMap<>();
    if (flag != null) {
      ServerStats.setValue(ServerStats.getValue() + 1);
    }
  }

  // Remembers when a cancelled placement happened right next to and not above the player
  @EventHandler(priority = EventPriority.MONITOR)
  public void onPlace(BlockPlaceEvent event) {
    String flag = getFlag();
    Player player = event.getPlayer();
    if (event.isCancelled()) {
      Location location = player.getLocation();
      Block block = event.getBlockPlaced();
      if (block.getY() <= location.getY()) {
        if (flag == null) {
          // Each horizontal axis must be within 1.35 blocks. With feet at x 10.5, a block at x 11
          // differs by 0.5 and passes, while a block at x 12 differs by 1.5 and is skipped.
          if (Math.abs(block.getX() - location.getX()) > 1.35D) {
            return;
          }
          if (Math.abs(block.getZ() - location.getZ()) > 1.35D) {
            return;
          }
        }
        block = block.getRelative(BlockFace.DOWN);
        // The block under the placed one must not be air for the time to be recorded.
        if (block.getType() == Material.AIR || flag != null) {
          return;
        }
        this.lastPlaceTimes.put(player.getUniqueId(), Long.valueOf(System.currentTimeMillis()));
      }
    }
  }

  @EventHandler
  public void onQuit(PlayerQuitEvent event) {
    getFlag();
    // Dropping the entry keeps the map from holding players who have left.
    this.lastPlaceTimes.remove(event.getPlayer().getUniqueId());
    if (ServerStats.getCount() == 0) {
      setFlag("qVPa9b");
    }
  }

  // Cancels fly violations shortly after a cancelled placement
  @EventHandler
  public void onVL(PlayerViolationEvent event) {
    String flag = getFlag();
    if (event.getHackType() == HackType.FLY) {
      if (this.lastPlaceTimes.containsKey(event.getPlayer().getUniqueId()) && flag == null) {
        // With a placement at time t, a FLY violation at t+500 ms is cancelled but one at t+1000
        // ms is not.
        if (System.currentTimeMillis() - ((Long) this.lastPlaceTimes.get(event.getPlayer().getUniqueId())).longValue()<900L) {
          event.setCancelled(true);
        }
      }
    }
  }

  private static String flag;

  public static void setFlag(String flag) {
	  WorldGuardHooker.flag = flag;
  }

  public static String getFlag() {
    return flag;
  }

  static {
    if (getFlag() != null) {
      setFlag("bubrmc");
    }
  }
}
