/*
 * Helpers that sample blocks around a position to detect liquid and nearby boats. Footprint
 * sampling uses nine points: the centre, four square corners and four edge midpoints. Each point
 * is mapped to the block that contains it. getFootBlocks and getBlocksAround choose which layer to
 * sample from the Y fraction and from the material at the feet. hasLiquidAround and hasLiquidNear
 * scan those lists and stop at the first liquid.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class LiquidUtil {
   /**
    * Horizontal distance of the corner and edge sample points from the centre in SURROUND_OFFSETS
    * and isStandingOnLiquid.
    */
   private static double OFFSET = 0.45D;
   /**
    * The order is centre, four diagonal corners, then the +X, +Z, -X and -Z points; getFootBlocks
    * returns its blocks in this order.
    */
   private static Vector[] SURROUND_OFFSETS = new Vector[]{new Vector(0, 0, 0), new Vector(OFFSET, 0.0D, OFFSET), new Vector(OFFSET, 0.0D, -OFFSET), new Vector(-OFFSET, 0.0D, OFFSET), new Vector(-OFFSET, 0.0D, -OFFSET), new Vector(OFFSET, 0.0D, 0.0D), new Vector(0.0D, 0.0D, OFFSET), new Vector(-OFFSET, 0.0D, 0.0D), new Vector(0.0D, 0.0D, -OFFSET)};

   /**
    * True only when the block directly below and the blocks under all four OFFSET corners are
    * liquid; the first dry one returns false.
    */
   public static boolean isStandingOnLiquid(Location location) {
      location.getY();
      Block block = location.getBlock();
      int[] flags = Intrinsics.b();
      boolean liquid = block.getRelative(BlockFace.DOWN).isLiquid();
      if(flags == null) {
         return liquid;
      }

      if(!liquid) {
         return false;
      } else if(!location.clone().add(OFFSET, -1.0D, OFFSET).getBlock().isLiquid()) {
         return false;
      } else if(!location.clone().add(OFFSET, -1.0D, -OFFSET).getBlock().isLiquid()) {
         return false;
      } else if(!location.clone().add(-OFFSET, -1.0D, OFFSET).getBlock().isLiquid()) {
         return false;
      } else {
         return location.clone().add(-OFFSET, -1.0D, -OFFSET).getBlock().isLiquid();
      }
   }

   /**
    * Looks in a box reaching 1.5 blocks out in X and Z and 2 in Y, and returns true at the first
    * Boat found.
    */
   public static boolean isBoatNearby(Location location) {
      int[] flags = Intrinsics.b();
      World world = location.getWorld();
      if(flags != null) {
         if(world == null) {
            return false;
         }

         world = location.getWorld();
      }

      for(Entity entity : world.getNearbyEntities(location, 1.5D, 2.0D, 1.5D)) {
         boolean boat = entity instanceof Boat;
         if(flags == null) {
            return boat;
         }

         if(boat) {
            return true;
         }
      }

      return false;
   }

   public static List<Block> getBlocksAround(Location location, double distance) {
      int[] flags = Intrinsics.b();
      // Same nine-point pattern and order as SURROUND_OFFSETS, with the caller's distance in place
      // of OFFSET.
      Vector[] offsets = new Vector[]{new Vector(0, 0, 0), new Vector(distance, 0.0D, distance), new Vector(distance, 0.0D, -distance), new Vector(-distance, 0.0D, distance), new Vector(-distance, 0.0D, -distance), new Vector(distance, 0.0D, 0.0D), new Vector(0.0D, 0.0D, distance), new Vector(-distance, 0.0D, 0.0D), new Vector(0.0D, 0.0D, -distance)};
      List<Block> blocks = new ArrayList<>();
      double y = location.getY();
      location.getWorld();
      // A whole-number Y means the feet rest on a block top, so the layer underneath is sampled;
      // for example, Y 64.0 samples blocks at Y 63.
      if(y % 1.0D == 0.0D) {
         Location ground = location.clone().add(0.0D, -1.0D, 0.0D);

         for(Vector offset : offsets) {
            blocks.add(getBlockAtOffset(ground, offset));
            if(flags == null) {
               return blocks;
            }
         }

         return blocks;
      }

      // For a fractional Y, the feet layer is the default and the layer one block down is the
      // alternative.
      Location feet = location.clone();
      Location below = feet.clone().add(0.0D, -1.0D, 0.0D);
      boolean liquidBelow = false;
      // in the lower half of an air block, look for liquid one level down
      if((flags == null || feet.getY() - (double)feet.getBlockY() <= 0.5D) && feet.getBlock().getType() == Material.AIR) {
         for(Vector offset : offsets) {
            Block block = getBlockAtOffset(below, offset);
            if(flags == null) {
               break;
            }

            if(MaterialTypes.isLiquid(block.getType())) {
               liquidBelow = true;
            }
         }
      }

      if(flags == null) {
         return blocks;
      }

      for(Vector offset : offsets) {
         // Samples one level down only when liquid was found there; for example, Y 64.3 in air
         // over water samples Y 63, while Y 64.7 samples Y 64.
         blocks.add(getBlockAtOffset(liquidBelow ? below : feet, offset));
      }

      return blocks;
   }

   /**
    * Uses the same layer selection as getBlocksAround, but with the fixed OFFSET footprint from
    * SURROUND_OFFSETS.
    */
   public static List<Block> getFootBlocks(Location location) {
      int[] flags = Intrinsics.b();
      List<Block> blocks = new ArrayList<>();
      double y = location.getY();
      location.getWorld();
      if(y % 1.0D == 0.0D) {
         Location ground = location.clone().add(0.0D, -1.0D, 0.0D);

         for(Vector offset : SURROUND_OFFSETS) {
            blocks.add(getBlockAtOffset(ground, offset));
            if(flags == null) {
               return blocks;
            }
         }

         return blocks;
      }

      Location feet = location.clone();
      Location below = feet.clone().add(0.0D, -1.0D, 0.0D);
      boolean liquidBelow = false;
      // in the lower half of an air block, look for liquid one level down
      if((flags == null || feet.getY() - (double)feet.getBlockY() <= 0.5D) && feet.getBlock().getType() == Material.AIR) {
         for(Vector offset : SURROUND_OFFSETS) {
            Block block = getBlockAtOffset(below, offset);
            if(flags == null) {
               break;
            }

            if(MaterialTypes.isLiquid(block.getType())) {
               liquidBelow = true;
            }
         }
      }

      if(flags == null) {
         return blocks;
      }

      for(Vector offset : SURROUND_OFFSETS) {
         blocks.add(getBlockAtOffset(liquidBelow ? below : feet, offset));
      }

      return blocks;
   }

   /**
    * Floors instead of truncating toward zero, so -0.2 maps to block -1 and negative coordinates
    * land in the right block.
    */
   public static int toBlockCoord(double value) {
      return NumberConversions.floor(value);
   }

   // true as soon as one block around the feet is a liquid
   public static boolean hasLiquidAround(Location location) {
      int[] flags = Intrinsics.b();

      for(Block block : getFootBlocks(location)) {
         // Air blocks are passed over without the liquid test, so only non-air blocks can end the
         // scan.
         if(flags == null || block.getType() != Material.AIR) {
            boolean liquid = block.isLiquid();
            if(flags == null) {
               return liquid;
            }

            if(liquid) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Each axis is offset and floored separately; for example, X 10.6 plus 0.45 gives 11.05 and
    * selects block 11. The location must have a world.
    */
   public static Block getBlockAtOffset(Location location, Vector offset) {
      return location.getWorld().getBlockAt(toBlockCoord(location.getX() + offset.getX()), toBlockCoord(location.getY() + offset.getY()), toBlockCoord(location.getZ() + offset.getZ()));
   }

   // true as soon as one block in range is a liquid
   public static boolean hasLiquidNear(Location location, double distance) {
      int[] flags = Intrinsics.b();
      // Samples the square of half-width distance at the layer getBlocksAround selects, so a
      // larger distance widens the search without changing the layer choice.
      List<Block> blocks = getBlocksAround(location, distance);

      for(Block block : blocks) {
         if(flags == null || block.getType() != Material.AIR) {
            boolean liquid = block.isLiquid();
            if(flags == null) {
               return liquid;
            }

            if(liquid) {
               return true;
            }
         }
      }

      return false;
   }
}
