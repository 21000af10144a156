/*
 * Block-level footing and collision checks around a Location, built on Bukkit blocks and AxisBox
 * boxes. getRelativeBlock floors an offset position to a block and feeds getSurroundingBlocks,
 * which samples the nine CORNER_OFFSETS (centre, four diagonals, four edge midpoints) on one
 * layer. isStandingInLiquid needs liquid at or under the feet plus at all four diagonal corners
 * half a block down. Both collidesWithSolid variants scan blocks around a lowered box for solid
 * boxes whose top sits at or just below the feet. The narrow one fixes the hitbox at 0.3 and also
 * weighs the boxes of the block above.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

   public class BlockCollisionUtil {
   /**
    * Horizontal distance from the centre for every corner sample, assigned in the static
    * initializer; changing it moves all samples of getSurroundingBlocks.
    */
   private static double
               EDGE_OFFSET
      ;
   /**
    * Nine sampling offsets with y always 0, so they shift only horizontally on the layer they are
    * applied to.
    */
   private static Vector[]
               CORNER_OFFSETS
      ;

   /**
    * Each summed axis is floored, so x = 10.7 with offset 0.45 gives 11.15, which selects block
    * 11.
    */
   public static Block getRelativeBlock(Location loc, Vector offset) {
      return loc.getWorld().getBlockAt(floorCoord(loc.getX() + offset.getX()), floorCoord(loc.getY() + offset.getY()), floorCoord(loc.getZ() + offset.getZ()));
   }

   public static boolean isStandingInLiquid(Location loc) {
    Block blockCached = loc.getBlock();
    int[] fA = FlowGuard.guard();
    Block blockUnder = blockCached.getRelative(BlockFace.DOWN);
    boolean liquid = blockCached.isLiquid();
      if (fA != null) {
         return liquid;
      }
      // Neither the feet block nor the one under it is liquid, so the corner probes are skipped.
      if (!liquid && !blockUnder.isLiquid()) {
         return false;
      }
      // every corner below the feet has to be liquid
      if (!loc.clone().add(0.45D, -0.5D, 0.45D).getBlock().isLiquid()) {
         return false;
      } else if (!loc.clone().add(0.45D, -0.5D, -0.45D).getBlock().isLiquid()) {
         return false;
      } else if (!loc.clone().add(-0.45D, -0.5D, 0.45D).getBlock().isLiquid()) {
         return false;
      } else {
         return loc.clone().add(-0.45D, -0.5D, -0.45D).getBlock().isLiquid();
      }
   }

   public static boolean collidesWithSolid(Location loc, double hitbox) {
      int[] fA = FlowGuard.guard();
      World world = loc.getWorld();
      Objects.requireNonNull(world);
      AxisBox playerBox = new AxisBox(loc.toVector(), hitbox, 1.5D);
      // The lowered box starts one block under playerBox with 2.8 instead of 1.5 as its last
      // argument, so it reaches below the feet.
      AxisBox bbELowered = new AxisBox(loc.toVector().add(new Vector(0, -1, 0)), hitbox, 2.8F);
      int solidCount = 0;
      // One extra block of margin on each side of the lowered box is scanned.
      for (int bx = (int)bbELowered.minX() - 1; bx <= bbELowered.maxX() + 1D; bx++) {
         int minY = (int)bbELowered.minY() - 1;
         if (fA != null) return (minY & 1) != 0;
         for (int by = minY; by <= bbELowered.maxY() + 1D; by++) {
            for (int bz = (int)bbELowered.minZ() - 1; bz <= bbELowered.maxZ() + 1D; bz++) {
               Block block = world.getBlockAt(bx, by, bz);
               boolean block1 = MaterialUtil.isSolid(block);
               // Only blocks that MaterialUtil.isSolid rejects have their solid-filtered boxes
               // examined.
               if (block1) continue;
               AxisBox[] boxes = BlockRef.getBoxes(block, BoxFilter.solids);
               for (AxisBox box : boxes) {
                  boolean intersectsPlayerBox = box.intersects(playerBox);
                  if (intersectsPlayerBox) continue;
                  boolean intersectsLoweredBox = box.intersects(bbELowered);
                  if (!intersectsLoweredBox) continue;
                  boolean isAbovePlayer = box.maxY() > playerBox.minY();
                  if (isAbovePlayer) continue;
                  // the box top lies right under the feet
                  boolean touchesFeet = box.maxY() >= playerBox.minY() - 0.001D;
                  if (touchesFeet) {
                     solidCount++;
                     // One touching box settles this block, but the scan continues through the
                     // remaining blocks.
                     break;
                  }
               }
            }
         }
      }

      // solidCount only ever counts blocks that had a box with its top within 0.001 below the
      // feet.
      return solidCount > 0;
   }

   @SuppressWarnings("deprecation")
   public static List<Block> getSurroundingBlocks(Location loc) {
      int[] fA = FlowGuard.guard();
      List<Block> blocks = new ArrayList<Block>();
      double y = loc.getY();
      loc.getWorld();
      // At a whole y such as 64.0 the feet rest on a block boundary, so the layer at y 63 is
      // sampled. Negative whole values such as -3.0 also pass, since -0.0 equals 0.0.
      if (y % 1.0D == 0.0D){
         Location below = loc.clone().add(0, -1, 0);
         for (Vector v : CORNER_OFFSETS){ blocks.add(getRelativeBlock(below, v)); if (fA != null) return blocks; }
         return blocks;
      }
      Location base = loc.clone();
      Location under = base.clone().add(0, -1, 0);
      boolean supported = false;

      // Height inside the current block, for example 0.3 at y = 64.3.
      double fraction = base.getY() - (double)base.getBlockY();

      if (fA != null) {
         if (fraction != 0.5D) getRelativeBlock(under, CORNER_OFFSETS[0]);
         return blocks;
      }
      // Only the lower half of a liquid feet block checks the layer beneath for ground.
      if (fraction <= 0.5D && MaterialUtil.isLiquid(base.getBlock().getType())) {
         // in liquid on the lower half of a block: check for solid ground below
         for (Vector v : CORNER_OFFSETS) {
            Block b = getRelativeBlock(under, v);
            if (MaterialUtil.isSolidType(b.getType())) supported = true;
         }
      }
      for (Vector v : CORNER_OFFSETS) {
         // One solid corner below is enough to switch all nine samples to the lower layer.
         // Otherwise the feet layer is used.
         if (supported){ blocks.add(getRelativeBlock(under, v)); continue; }
         blocks.add(getRelativeBlock(base, v));
      }

      return blocks;
   }

   public static boolean collidesWithSolidNarrow(Location loc) {
      int[] fA = FlowGuard.guard();
      World world = loc.getWorld();
      Objects.requireNonNull(world);
      AxisBox playerBox = new AxisBox(loc.toVector(), 0.3f, 1.5D);
      AxisBox bbELowered = new AxisBox(loc.toVector().add(new Vector(0, -1, 0)), 0.3f, 2.8F);
      int solidCount = 0;
      for (int x = (int)bbELowered.minX() - 1; x <= (int)bbELowered.maxX() + 1; x++) {
         int by = (int)bbELowered.minY() - 1;
         if (fA != null) return (by & 1) != 0;
         for (int y = by; y <= (int)bbELowered.maxY() + 1; y++) {
            for (int z = (int)bbELowered.minZ() - 1; z <= (int)bbELowered.maxZ() + 1; z++) {
               Block b = world.getBlockAt(x, y, z);
               boolean solid = MaterialUtil.isSolid(b);
               if (solid) continue;
               AxisBox[] boxes = BlockRef.getBoxes(b, BoxFilter.solids);
               for (AxisBox box : boxes) {
                  boolean hit = box.intersects(playerBox);
                  if (hit) continue;
                  boolean hitLowered = box.intersects(bbELowered);
                  if (!hitLowered) continue;
                  boolean aboveFeet = box.maxY() > playerBox.minY();
                  if (aboveFeet) continue;
                  boolean valid = box.maxY() >= playerBox.minY() - 0.001D;
                  if (!valid) continue;
                  AxisBox[] above = BlockRef.getBoxes(b.getRelative(BlockFace.UP), BoxFilter.solids);
                  // With no solid boxes above, the block counts as ground.
                  if (above.length != 0) {
                     boolean blocked = playerBox.intersectsAny(above);
                     // a single free box above that is not offset and sits low is ignored
                     if (!blocked && above.length == 1) {
                        boolean aboveOffset = above[0].getX() < box.getX() || above[0].getZ() < box.getZ();
                        if (!aboveOffset) {
                           // For example, a box top at 64.0 with the box above starting at 65.0
                           // leaves a gap of 1.0, which is below 1.5, so this box is skipped.
                           boolean highEnough = above[0].minY() - box.maxY() >= 1.5D;
                           if (!highEnough) continue;
                        }
                     }
                  }
                  solidCount++;
                  break;
               }
            }
         }
      }

      return solidCount > 0;
   }

   /**
    * Floors rather than truncates: -0.65 becomes -1, where an int cast would give 0.
    */
   public static int floorCoord(double value) {
      return NumberConversions.floor(value);
   }

   static {
      EDGE_OFFSET = 0.45D;
      CORNER_OFFSETS = (new Vector[]{new Vector(0.0D, 0.0D, 0.0D), new Vector(EDGE_OFFSET, 0.0D, EDGE_OFFSET), new Vector(EDGE_OFFSET, 0.0D, -EDGE_OFFSET), new Vector(-EDGE_OFFSET, 0.0D, EDGE_OFFSET), new Vector(-EDGE_OFFSET, 0.0D, -EDGE_OFFSET), new Vector(EDGE_OFFSET, 0.0D, 0.0D), new Vector(0.0D, 0.0D, EDGE_OFFSET), new Vector(-EDGE_OFFSET, 0.0D, 0.0D), new Vector(0.0D, 0.0D, -EDGE_OFFSET)});
   }
}
