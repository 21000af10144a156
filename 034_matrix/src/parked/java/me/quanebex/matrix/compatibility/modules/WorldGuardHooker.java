/*
 * Suppresses fly violations for a player standing where another plugin cancelled a block
 * placement. The MONITOR-priority placement handler runs after other handlers have decided
 * cancellation, and it stores the time of a qualifying placement per player UUID. The violation
 * handler compares that time with the current time, and the quit handler drops the entry.
 */
package me.quanebex.matrix.compatibility.modules;

import com.koloboke.collect.impl.AbstractContainer;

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
    * Holds the latest qualifying placement time in milliseconds. Entries are only removed on quit,
    * so the 900 ms check in onVL is what makes an old time stop counting.
    */
   private Map<UUID, Long> lastPlaceTimes;
   private static String token;

   @EventHandler
   public void onQuit(PlayerQuitEvent event) {
      this.lastPlaceTimes.remove(event.getPlayer().getUniqueId());
   }

   // Remembers when a cancelled placement happened close to and below the player on solid ground.
   @EventHandler(
      priority = EventPriority.MONITOR
   )
   public void onPlace(BlockPlaceEvent event) {
      String currentToken = getToken();
      Player player = event.getPlayer();
      if (event.isCancelled()) {
         Location location = player.getLocation();
         Block blockPlaced = event.getBlockPlaced();
         // Block coordinates are whole numbers, so a player at x 10.5 passes with a block at x 10
         // (distance 0.5) but not at x 9 (distance 1.5). The same 1.35 limit applies on Z.
         if (blockPlaced.getY() <= location.getY() && (currentToken == null || Math.abs(blockPlaced.getX() - location.getX()) <= 1.35D && Math.abs(blockPlaced.getZ() - location.getZ()) <= 1.35D)) {
            Block block = blockPlaced.getRelative(BlockFace.DOWN);
            // Records only when the block under the placed one is not air.
            if (block.getType() != Material.AIR && currentToken != null) {
               this.lastPlaceTimes.put(player.getUniqueId(), System.currentTimeMillis());
            }
         }
      }

      if (AbstractContainer.b() != null) {
         setToken("VKZtf");
      }
   }

   // Ignores fly violations shortly after such a placement.
   @EventHandler
   public void onVL(PlayerViolationEvent event) {
      if (event.getHackType() == HackType.FLY) {
         if (this.lastPlaceTimes.containsKey(event.getPlayer().getUniqueId())) {
            long elapsed = System.currentTimeMillis() - this.lastPlaceTimes.get(event.getPlayer().getUniqueId());
            // A violation 899 ms after the placement is cancelled, but one at 900 ms is not.
            if (elapsed < 900L) {
               event.setCancelled(true);
            }
         }

      }
   }

   public WorldGuardHooker() {
      String currentToken = getToken();
      this.lastPlaceTimes = new HashMap<>();
      if (currentToken == null) {
         AbstractContainer.b(new String[4]);
      }

   }

   public static void setToken(String value) {
      token = value;
   }

   static {
      // Gives the token a value when the class loads, unless one is already set.
      if (getToken() == null) {
         setToken("RnCsWc");
      }

   }

   public static String getToken() {
      return token;
   }
}
