/*
 * Samples the blocks under or around a location at nine horizontal points and tests them for
 * solidity or liquid. getFootBlocks and getBlocksAround pick the sampled layer the same way. On a
 * whole-number Y they use the layer below. Otherwise they use the location's own layer, or the one
 * under it when the location's block is air, the fractional height is at most 0.5, and a fence
 * lies beneath. getRelativeBlock turns each point into a block by flooring, and the has-methods
 * scan the resulting lists.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class BlockAreaUtil {
   /**
    * Sample points lie 0.45 out in X and Z, so they stay inside a 0.9-wide square around the
    * location.
    */
   private static double offset = 0.45;
   // Centre, four corners and four edge midpoints of the footprint
   private static Vector[] offsets = new Vector[]{new Vector(0, 0, 0), new Vector(offset, 0, offset), new Vector(offset, 0, -offset), new Vector(-offset, 0, offset), new Vector(-offset, 0, -offset), new Vector(offset, 0, 0), new Vector(0, 0, offset), new Vector(-offset, 0, 0), new Vector(0, 0, -offset)};

   /**
    * Solid means any type other than Material.AIR that is not liquid; radius sets how far the
    * eight outer points lie from the centre.
    */
   public static boolean hasSolidNearby(Location location, double radius) {
      return getBlocksAround(location, radius).stream().anyMatch((block) -> {
         return block.getType() != Material.AIR && !block.isLiquid();
      });
   }

   /**
    * Adds the vector, then floors each axis, so negative values round down: x -0.3 with offset
    * -0.45 gives -0.75 and block -1, where an int cast would give 0.
    */
   public static Block getRelativeBlock(Location location, Vector vector) {
      return location.getWorld().getBlockAt(floor(location.getX() + vector.getX()), floor(location.getY() + vector.getY()), floor(location.getZ() + vector.getZ()));
   }

   /**
    * Always returns nine blocks, one per offset, possibly repeated: at x 10.5 both 10.05 and 10.95
    * floor to block 10.
    */
   public static List<Block> getFootBlocks(Location location) {
      List blocks = new ArrayList();
      Location feet;
      boolean useLower;
      // A whole-number Y such as 64.0 means the location rests on a block top, so the layer at Y
      // 63 is sampled.
      if (location.getY() % 1.0D == 0.0D) {
         feet = location.clone().add(0.0D, -1.0D, 0.0D);
         Vector[] vectors = offsets;
         int length = vectors.length;

         for(int i = 0; i < length; ++i) {
            Vector vector = vectors[i];
            blocks.add(getRelativeBlock(feet, vector));
         }
      } else {
         useLower = false;
         feet = location.clone();
         Location below = feet.clone().add(0.0D, -1.0D, 0.0D);
         // The fraction uses getBlockY, which floors, so it stays non-negative for negative Y too.
         // Example: at Y 64.5 the fraction is 0.5, which passes this test.
         if (feet.getY() - (double)feet.getBlockY() <= 0.5D) {
            feet = location;

            // Standing in air: look one block lower if a tall block sits under the footprint
            if (feet.getBlock().getType() == Material.AIR) {
               Vector[] vectors = offsets;
               int length = vectors.length;

               for(int i = 0; i < length; ++i) {
                  Vector vector = vectors[i];
                  Block block = getRelativeBlock(below, vector);
                  // One fence under any of the nine points is enough, and later points cannot
                  // clear the flag; at Y 64.5 this switches sampling from layer 64 to 63.
                  if (MaterialTypes.isFence(block.getType())) {
                     useLower = true;
                  }
               }
            }
         }

         Vector[] vectors = offsets;
         int length = vectors.length;

         for(int i = 0; i < length; ++i) {
            Vector vector = vectors[i];
            if (useLower) {
               blocks.add(getRelativeBlock(below, vector));
            } else {
               blocks.add(getRelativeBlock(location, vector));
            }
         }
      }

      return blocks;
   }

   /**
    * Same solidity test as hasSolidNearby, but over the fixed 0.45 footprint from getFootBlocks.
    */
   public static boolean hasSolidAtFeet(Location location) {
      return getFootBlocks(location).stream().anyMatch((block) -> {
         return block.getType() != Material.AIR && !block.isLiquid();
      });
   }

   /**
    * NumberConversions.floor rounds toward negative infinity, e.g. -0.75 gives -1.
    */
   public static int floor(double value) {
      return NumberConversions.floor(value);
   }

   public static List<Block> getBlocksAround(Location location, double radius) {
      // Built on every call from radius, using the same layout as offsets; a radius of 0 makes all
      // nine points the centre block.
      Vector[] vectors = new Vector[]{new Vector(0, 0, 0), new Vector(radius, 0.0D, radius), new Vector(radius, 0.0D, -radius), new Vector(-radius, 0.0D, radius), new Vector(-radius, 0.0D, -radius), new Vector(radius, 0.0D, 0.0D), new Vector(0.0D, 0.0D, radius), new Vector(-radius, 0.0D, 0.0D), new Vector(0.0D, 0.0D, -radius)};
      ArrayList blocks = new ArrayList();
      Location feet;
      boolean useLower;
      // From here the layer choice matches getFootBlocks step for step, only with the radius-based
      // points.
      if (location.getY() % 1.0D == 0.0D) {
         Location ground = location.clone().add(0.0D, -1.0D, 0.0D);
         Vector[] groundVectors = vectors;
         int length = vectors.length;

         for(int i = 0; i < length; ++i) {
            Vector vector = groundVectors[i];
            blocks.add(getRelativeBlock(ground, vector));
         }
      } else {
         useLower = false;
         feet = location.clone();
         Location below = feet.clone().add(0.0D, -1.0D, 0.0D);
         if (feet.getY() - (double)feet.getBlockY() <= 0.5D) {
            feet = location;

            // Standing in air: look one block lower if a tall block sits under the footprint
            if (feet.getBlock().getType() == Material.AIR) {
               Vector[] checkVectors = vectors;
               int length = vectors.length;

               for(int i = 0; i < length; ++i) {
                  Vector vector = checkVectors[i];
                  Block block = getRelativeBlock(below, vector);
                  if (MaterialTypes.isFence(block.getType())) {
                     useLower = true;
                  }
               }
            }
         }

         Vector[] resultVectors = vectors;
         int length = vectors.length;

         for(int i = 0; i < length; ++i) {
            Vector vector = resultVectors[i];
            if (useLower) {
               blocks.add(getRelativeBlock(below, vector));
            } else {
               blocks.add(getRelativeBlock(location, vector));
            }
         }
      }

      return blocks;
   }

   public static boolean isInLiquid(Location location) {
      Block block = location.getBlock();
      Block below = block.getRelative(BlockFace.DOWN);
      // True only if the block at or below the location is liquid and all four corner points, 0.45
      // out and half a block down, are liquid too. For example, Y 64.2 checks the corners at 63.7,
      // in block 63. The corner lookups run only when the first test passes.
      boolean inLiquid = (block.isLiquid() || below.isLiquid()) && location.clone().add(0.45D, -0.5D, 0.45D).getBlock().isLiquid() && location.clone().add(0.45D, -0.5D, -0.45D).getBlock().isLiquid() && location.clone().add(-0.45D, -0.5D, 0.45D).getBlock().isLiquid() && location.clone().add(-0.45D, -0.5D, -0.45D).getBlock().isLiquid();
      return inLiquid;
   }
}
