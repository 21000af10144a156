/*
 * Collects the blocks along a ray from a location, stopping at the first block whose material is
 * not in an allowed set. It also works out an eye height that is lowered for sneaking players
 * under certain version conditions. getLineOfSight is collectLineOfSight with a threshold of 0, so
 * it keeps every block.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;

public class BlockUtils {
   public static List<Block> getLineOfSight(Location loc, double offsetY, Set<Material> mset, int maxDist) {
      return collectLineOfSight(loc, offsetY, mset, maxDist, 0);
   }

   /**
    * Subtracts 0.27 only when all four hold: ClientState is enabled, TickState reports a version
    * below 14, the client's protocolVersion is at least 477, and the player is sneaking. Otherwise
    * it returns the plain eye height.
    */
   public static double getSneakAdjustedEyeHeight(Player player, Chunk2 info) {
      if (ClientState.isEnabled() && TickState.getVersion() < 14 && info.protocolVersion >= 477
         && player.isSneaking()) {
         return player.getEyeHeight() - 0.27;
      }
      return player.getEyeHeight();
   }

   public static List<Block> collectLineOfSight(Location location, double eyeHeight, Set<Material> allowedTypes, int collectionDepth, int excessThreshold) {
      Objects.requireNonNull(allowedTypes);
      // The walk is capped at 120 blocks, so a depth of 500 still stops after 120.
      collectionDepth = Math.min(collectionDepth, 120);

      List<Block> collectedBlocks = new ArrayList<>();
      BlockIterator blockIterator = new BlockIterator(location, eyeHeight, collectionDepth);

      while (blockIterator.hasNext()) {
         Block currentBlock = blockIterator.next();
         collectedBlocks.add(currentBlock);

         // A threshold of 0 keeps every collected block.
         if (excessThreshold != 0 && collectedBlocks.size() > excessThreshold) {
            // With a threshold of 3, adding a fourth block drops the oldest one, so only the last
            // three blocks seen are kept.
            collectedBlocks.remove(0);
         }

         Material material = currentBlock.getType();
         if (!allowedTypes.contains(material)) {
            // The first disallowed block has already been added, so it is the last entry in the
            // returned list.
            return collectedBlocks;
         }
      }

      return collectedBlocks;
   }
}
