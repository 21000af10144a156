/*
 * Helpers for sight-line checks. One returns a player's eye height, lowered for sneaking clients
 * on newer protocols. The others walk a ray of blocks from a location and collect them until the
 * first block whose type is outside the transparent set.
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

public class LineOfSightUtil {
   public static double getViewHeight(Player player, PlayerData data) {
      boolean flag = Check.flag();
      boolean adjust = ServerCompat.shouldAdjustEyeHeight();
      if (flag) {
         if (!adjust) {
            return player.getEyeHeight();
         }

         // The sneaking correction applies only below minor version 14 with adjustment enabled;
         // other cases return the reported height unchanged.
         boolean modernServer = ServerVersion.getMinorVersion() >= 14;
         if (!modernServer) {
            // Clients on protocol 477 or newer sneak with a lower eye height than the older server reports.
            if (data.protocolVersion >= 477) {
               if (player.isSneaking()) {
                  // For example, a reported 1.54 becomes 1.27.
                  return player.getEyeHeight() - 0.27D;
               }

               return player.getEyeHeight();
            }
         }
      }

      return player.getEyeHeight();
   }

   public static List<Block> getLineBlocks(Location from, double yOffset, Set<Material> targetTransparent, int maxDistance) {
      // A limit of 0 keeps every visited block.
      return getLineBlocksLimited(from, yOffset, targetTransparent, maxDistance, 0);
   }

   public static List<Block> getLineBlocksLimited(Location from, double yOffset, Set<Material> targetTransparent, int maxDistance, int limit) {
      boolean flag = Check.flag();
      Objects.requireNonNull(targetTransparent);
      if (flag) {
         // Distance is capped at 120, so a request of 200 blocks walks at most 120.
         if (maxDistance > 120) {
            maxDistance = 120;
         }
      }

      List<Block> blocks = new ArrayList<>();
      // The iterator starts at from, raised by yOffset, and stops after maxDistance blocks.
      BlockIterator iterator = new BlockIterator(from, yOffset, maxDistance);

      while (iterator.hasNext()) {
         Block block = iterator.next();
         blocks.add(block);
         if (flag) {
            // Keep only the last blocks when a limit is set.
            if (limit != 0) {
               if (blocks.size() > limit) {
                  // Dropping the head turns the list into a sliding window: with limit 3, after
                  // blocks A, B, C, D only B, C, D remain.
                  blocks.remove(0);
               }
            }

            // The first non-transparent block is added before returning, so the list ends at the
            // block that stops the ray. If no such block is met, every visited block within the
            // limit is returned.
            if (!targetTransparent.contains(block.getType())) {
               return blocks;
            }
         } else {
            while (!targetTransparent.contains(block.getType())) {
            }
         }
      }

      return blocks;
   }
}
