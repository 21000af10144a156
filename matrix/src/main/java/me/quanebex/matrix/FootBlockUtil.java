/*
 * Finds the blocks under or around an entity's feet by sampling nine horizontal points: a centre
 * plus eight points on the corners and edge midpoints of a small square. getFootBlocks and
 * getFootBlocksWithin first choose between the layer just below the feet and the layer at the
 * feet. They then turn each sample point into a block through getOffsetBlock, which floors every
 * coordinate. hasLiquid and hasLiquidNear scan those block lists, isOverLiquid tests corner points
 * one layer down directly, and hasBoatNearby queries nearby entities instead of blocks.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class FootBlockUtil {
   /**
    * Half the side of the sampled square, so the points stay just inside a one-block footprint.
    * The offsets array below copies this value at class load, so reassigning it later would not
    * move them.
    */
   private static double halfWidth = 0.45;
   /**
    * Nine horizontal sample points, each with y zero: index 0 is the centre, 1 to 4 are the
    * corners, and 5 to 8 are the edge midpoints. Callers receive blocks in this order.
    */
   private static Vector[] neighborOffsets = new Vector[]{new Vector(0, 0, 0), new Vector(halfWidth, (double)0.0F, halfWidth), new Vector(halfWidth, (double)0.0F, -halfWidth), new Vector(-halfWidth, (double)0.0F, halfWidth), new Vector(-halfWidth, (double)0.0F, -halfWidth), new Vector(halfWidth, (double)0.0F, (double)0.0F), new Vector((double)0.0F, (double)0.0F, halfWidth), new Vector(-halfWidth, (double)0.0F, (double)0.0F), new Vector((double)0.0F, (double)0.0F, -halfWidth)};

   /**
    * True only when the block straight below and the four corner points one layer down are all
    * liquid. The edge midpoints are not checked, and the chained conditionals stop at the first
    * block that is not liquid.
    */
   public static boolean isOverLiquid(Location loc) {
      return loc.getBlock().getRelative(BlockFace.DOWN).isLiquid() ? loc.clone().add(0.45, (double)-1.0F, 0.45).getBlock().isLiquid() ? loc.clone().add(0.45, (double)-1.0F, -0.45).getBlock().isLiquid() ? loc.clone().add(-0.45, (double)-1.0F, 0.45).getBlock().isLiquid() ? loc.clone().add(-0.45, (double)-1.0F, -0.45).getBlock().isLiquid() : false : false : false : false;
   }

   /**
    * Always returns nine blocks in offset order, possibly with repeats. At x 10.5 the points 10.05
    * and 10.95 both floor to column 10, so a location centred on a block yields that same block
    * nine times.
    */
   public static List<Block> getFootBlocks(Location location) {
      List<Block> footBlocks = new ArrayList();
      // A whole-number y, such as 64.0, puts the feet exactly on a block's top face, so the nine
      // blocks at y 63 are the ones stood on.
      if (location.getY() % (double)1.0F == (double)0.0F) {
         Location baseBlockLoc = location.clone().add((double)0.0F, (double)-1.0F, (double)0.0F);
         Vector[] offsets = neighborOffsets;
         int count = offsets.length;

         for(int i = 0; i < count; ++i) {
            Vector offset = offsets[i];
            footBlocks.add(getOffsetBlock(baseBlockLoc, offset));
         }

         return footBlocks;
      } else {
         Location footLoc = location.clone();
         Location baseBlockLoc = footLoc.clone().add((double)0.0F, (double)-1.0F, (double)0.0F);
         boolean touchingGround = false;
         Vector[] offsets;
         // The layer below is probed only in the lower half of a block with air at the feet, such
         // as y 64.3. At y 64.7, or when the block at the feet is not air, the foot layer is kept.
         if (footLoc.getY() - (double)footLoc.getBlockY() <= (double)0.5F && footLoc.getBlock().getType() == Material.AIR) {
            offsets = neighborOffsets;
            int groundCount = offsets.length;

            for(int i = 0; i < groundCount; ++i) {
               Vector offset = offsets[i];
               Block baseBlock = getOffsetBlock(baseBlockLoc, offset);
               // A single point over a block that MaterialUtil.isSolid accepts is enough. The loop
               // keeps going, but the flag can only turn true.
               if (MaterialUtil.isSolid(baseBlock.getType())) {
                  touchingGround = true;
               }
            }
         }

         offsets = neighborOffsets;
         int count = offsets.length;

         for(int i = 0; i < count; ++i) {
            Vector offset = offsets[i];
            // All nine blocks come either from the layer below or from the foot layer; the two are
            // never mixed.
            if (touchingGround) {
               footBlocks.add(getOffsetBlock(baseBlockLoc, offset));
            } else {
               footBlocks.add(getOffsetBlock(footLoc, offset));
            }
         }

         return footBlocks;
      }
   }

   /**
    * Searches a box reaching 1.5 blocks on x and z and 2 blocks on y to each side of the location,
    * and stops at the first Boat. A location without a world gives false.
    */
   public static boolean hasBoatNearby(Location location) {
      boolean nearBoat = false;
      World world = location.getWorld();
      if (world != null) {
         Iterator iterator = world.getNearbyEntities(location, 1.5, 2.0, 1.5).iterator();

         while(iterator.hasNext()) {
            Entity entity = (Entity)iterator.next();
            if (entity instanceof Boat) {
               nearBoat = true;
               break;
            }
         }
      }

      return nearBoat;
   }

   // true as soon as one foot block is neither air nor a liquid
   public static boolean hasLiquid(Location location) {
      boolean liquid = false;
      // Works on the nine blocks chosen by getFootBlocks, so the layer tested follows the same
      // whole-y and half-block rules.
      Iterator iterator = getFootBlocks(location).iterator();

      while(iterator.hasNext()) {
         Block b = (Block)iterator.next();
         if (b.getType() != Material.AIR && !b.isLiquid()) {
            liquid = true;
            break;
         }
      }

      return liquid;
   }

   /**
    * Uses the same layer selection as getFootBlocks, but with a caller-chosen distance for the
    * eight outer points; the local array shadows the static one. At x 10.5 a width of 1.0 reaches
    * columns 9 and 11, while the fixed 0.45 does not.
    */
   public static List<Block> getFootBlocksWithin(Location location, double width) {
      Vector[] neighborOffsets = new Vector[]{new Vector(0, 0, 0), new Vector(width, (double)0.0F, width), new Vector(width, (double)0.0F, -width), new Vector(-width, (double)0.0F, width), new Vector(-width, (double)0.0F, -width), new Vector(width, (double)0.0F, (double)0.0F), new Vector((double)0.0F, (double)0.0F, width), new Vector(-width, (double)0.0F, (double)0.0F), new Vector((double)0.0F, (double)0.0F, -width)};
      List<Block> footBlocks = new ArrayList();
      if (location.getY() % (double)1.0F == (double)0.0F) {
         Location baseBlockLoc = location.clone().add((double)0.0F, (double)-1.0F, (double)0.0F);
         Vector[] offsets = neighborOffsets;
         int count = offsets.length;

         for(int i = 0; i < count; ++i) {
            Vector offset = offsets[i];
            footBlocks.add(getOffsetBlock(baseBlockLoc, offset));
         }

         return footBlocks;
      } else {
         Location footLoc = location.clone();
         Location baseBlockLoc = footLoc.clone().add((double)0.0F, (double)-1.0F, (double)0.0F);
         boolean touchingGround = false;
         Vector[] offsets;
         if (footLoc.getY() - (double)footLoc.getBlockY() <= (double)0.5F && footLoc.getBlock().getType() == Material.AIR) {
            offsets = neighborOffsets;
            int groundCount = offsets.length;

            for(int i = 0; i < groundCount; ++i) {
               Vector offset = offsets[i];
               Block baseBlock = getOffsetBlock(baseBlockLoc, offset);
               if (MaterialUtil.isSolid(baseBlock.getType())) {
                  touchingGround = true;
               }
            }
         }

         offsets = neighborOffsets;
         int count = offsets.length;

         for(int i = 0; i < count; ++i) {
            Vector offset = offsets[i];
            if (touchingGround) {
               footBlocks.add(getOffsetBlock(baseBlockLoc, offset));
            } else {
               footBlocks.add(getOffsetBlock(footLoc, offset));
            }
         }

         return footBlocks;
      }
   }

   // true as soon as one block within the width is neither air nor a liquid
   public static boolean hasLiquidNear(Location location, double width) {
      boolean liquid = false;
      Iterator iterator = getFootBlocksWithin(location, width).iterator();

      while(iterator.hasNext()) {
         Block b = (Block)iterator.next();
         if (b.getType() != Material.AIR && !b.isLiquid()) {
            liquid = true;
            break;
         }
      }

      return liquid;
   }

   /**
    * Floors toward negative infinity, so -0.3 becomes -1 rather than 0, which keeps block
    * coordinates right below zero.
    */
   public static int floorCoord(double d) {
      return NumberConversions.floor(d);
   }

   /**
    * Adds the offset on each axis before flooring, so a point at 10.95 maps to block 10. The
    * location needs a world, since getWorld() is used without a check.
    */
   public static Block getOffsetBlock(Location location, Vector offset) {
      return location.getWorld().getBlockAt(floorCoord(location.getX() + offset.getX()), floorCoord(location.getY() + offset.getY()), floorCoord(location.getZ() + offset.getZ()));
   }
}
