/*
 * Finds the blocks under a foot position and tests them for air, liquid or solid ground. Nine
 * horizontal sample points are used: the centre, four corners and four edge midpoints, at a spread
 * of 0.45 or one the caller gives. getFootBlocks and getFootBlocksWithOffset pick a single layer
 * for all nine points, and each point is turned into a block by getRelativeBlock. The two nearby
 * checks walk those lists, while isAboveLiquid samples the layer below on its own. All state is
 * static, and flowFlag is read first by every method.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class GroundBlockScanner {
   // When set, every method skips its work and returns its fallback value.
   public static boolean flowFlag;
   /**
    * Horizontal spread of the corner and edge samples; 0.45 keeps all nine points inside a
    * 0.9-wide square centred on the position.
    */
   private static double OFFSET = 0.45D;
   /**
    * The y component is zero in every entry, so the layer is decided purely by the location each
    * vector is added to.
    */
   private static Vector[] OFFSETS = new Vector[]{new Vector(0, 0, 0), new Vector(OFFSET, 0.0D, OFFSET), new Vector(OFFSET, 0.0D, -OFFSET), new Vector(-OFFSET, 0.0D, OFFSET), new Vector(-OFFSET, 0.0D, -OFFSET), new Vector(OFFSET, 0.0D, 0.0D), new Vector(0.0D, 0.0D, OFFSET), new Vector(-OFFSET, 0.0D, 0.0D), new Vector(0.0D, 0.0D, -OFFSET)};

   // True if any of the scanned foot blocks (offsets of the given size) is neither air nor liquid.
   public static boolean isLiquidNearbyAt(Location location, double offset) {
      if (flowFlag) {
         return true;
      }

      // Several sample points can resolve to the same block, so the list may repeat blocks; the
      // loop simply tests each entry.
      List<Block> blocks = getFootBlocksWithOffset(location, offset);
      Iterator<Block> iterator = blocks.iterator();

      while(iterator.hasNext()) {
         Block block = iterator.next();
         // Example: centre over stone and corners over water gives true as soon as the stone block
         // is reached.
         if (block.getType() != Material.AIR && !block.isLiquid()) {
            return true;
         }
      }

      return false;
   }

   // True if any of the scanned foot blocks is neither air nor liquid.
   public static boolean isLiquidNearby(Location location) {
      if (flowFlag) {
         return true;
      }

      List<Block> blocks = getFootBlocks(location);
      Iterator<Block> iterator = blocks.iterator();

      while(iterator.hasNext()) {
         Block block = iterator.next();
         if (block.getType() != Material.AIR && !block.isLiquid()) {
            return true;
         }
      }

      return false;
   }

   // True only if the block below and the four diagonal blocks below are all liquid.
   public static boolean isAboveLiquid(Location location) {
      if (flowFlag) {
         return false;
      }

      location.getY();
      Block block = location.getBlock();
      Block below = block.getRelative(BlockFace.DOWN);
      if (!below.isLiquid()) {
         return false;
      }

      // Diagonals only differ from the centre block near an edge: x=10.5 plus 0.45 is 10.95, still
      // block 10, while x=10.6 plus 0.45 is 11.05, which is block 11.
      if (!location.clone().add(OFFSET, -1.0D, OFFSET).getBlock().isLiquid()) {
         return false;
      }

      if (!location.clone().add(OFFSET, -1.0D, -OFFSET).getBlock().isLiquid()) {
         return false;
      }

      if (!location.clone().add(-OFFSET, -1.0D, OFFSET).getBlock().isLiquid()) {
         return false;
      }

      return location.clone().add(-OFFSET, -1.0D, -OFFSET).getBlock().isLiquid();
   }

   public static List<Block> getFootBlocksWithOffset(Location location, double offset) {
      if (flowFlag) {
         return null;
      }

      // Same pattern as OFFSETS, rebuilt per call because the spread comes from the caller.
      Vector[] offsets = new Vector[9];
      offsets[0] = new Vector(0, 0, 0);
      offsets[1] = new Vector(offset, 0.0D, offset);
      offsets[2] = new Vector(offset, 0.0D, -offset);
      offsets[3] = new Vector(-offset, 0.0D, offset);
      offsets[4] = new Vector(-offset, 0.0D, -offset);
      offsets[5] = new Vector(offset, 0.0D, 0.0D);
      offsets[6] = new Vector(0.0D, 0.0D, offset);
      offsets[7] = new Vector(-offset, 0.0D, 0.0D);
      offsets[8] = new Vector(0.0D, 0.0D, -offset);

      List<Block> blocks = new ArrayList<>();
      double y = location.getY();
      location.getWorld();

      // A whole-number y sits exactly on a block top, e.g. y=64.0 lies in block 64 above the
      // ground, so layer 63 is sampled instead; -3.0 % 1.0 is -0.0, which also compares equal to
      // zero.
      if (y % 1.0D == 0.0D) {
         Location below = location.clone().add(0.0D, -1.0D, 0.0D);
         for (Vector vector : offsets) {
            blocks.add(getRelativeBlock(below, vector));
         }
         return blocks;
      }

      Location current = location.clone();
      Location below = current.clone().add(0.0D, -1.0D, 0.0D);
      boolean useBelow = false;
      // In the lower half of an air block, the blocks one level down decide which layer is scanned.
      if (current.getY() - current.getBlockY() <= 0.5D && current.getBlock().getType() == Material.AIR) {
         for (Vector vector : offsets) {
            Block block = getRelativeBlock(below, vector);
            if (MaterialTypes.isFence(block.getType())) {
               // No break; once set the flag stays true, so later samples cannot change the
               // outcome.
               useBelow = true;
            }
         }
      }

      // All nine blocks always come from one layer, never a mix of both.
      for (Vector vector : offsets) {
         if (useBelow) {
            blocks.add(getRelativeBlock(below, vector));
         } else {
            blocks.add(getRelativeBlock(current, vector));
         }
      }

      return blocks;
   }

   public static List<Block> getFootBlocks(Location location) {
      if (flowFlag) {
         return null;
      }

      List<Block> blocks = new ArrayList<>();
      double y = location.getY();
      location.getWorld();

      if (y % 1.0D == 0.0D) {
         Location below = location.clone().add(0.0D, -1.0D, 0.0D);
         for (Vector vector : OFFSETS) {
            blocks.add(getRelativeBlock(below, vector));
         }
         return blocks;
      }

      Location current = location.clone();
      Location below = current.clone().add(0.0D, -1.0D, 0.0D);
      boolean useBelow = false;
      // In the lower half of an air block, the blocks one level down decide which layer is scanned.
      if (current.getY() - current.getBlockY() <= 0.5D && current.getBlock().getType() == Material.AIR) {
         for (Vector vector : OFFSETS) {
            Block block = getRelativeBlock(below, vector);
            if (MaterialTypes.isFence(block.getType())) {
               useBelow = true;
            }
         }
      }

      for (Vector vector : OFFSETS) {
         if (useBelow) {
            blocks.add(getRelativeBlock(below, vector));
         } else {
            blocks.add(getRelativeBlock(current, vector));
         }
      }

      return blocks;
   }

   public static Block getRelativeBlock(Location location, Vector vector) {
      if (flowFlag) {
         return null;
      }

      // Each coordinate is summed and floored on its own, so x=-0.2 maps to block -1 rather than
      // 0.
      return location.getWorld().getBlockAt(floorToInt(location.getX() + vector.getX()), floorToInt(location.getY() + vector.getY()), floorToInt(location.getZ() + vector.getZ()));
   }

   public static int floorToInt(double value) {
      if (flowFlag) {
         return 1362282564;
      }

      return NumberConversions.floor(value);
   }
}
