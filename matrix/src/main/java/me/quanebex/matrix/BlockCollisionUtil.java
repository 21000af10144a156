/*
 * Samples blocks at nine horizontal points around a player's feet (the centre, four corners and
 * four edge midpoints) to decide whether the player stands on or touches something solid, or is in
 * liquid. getBlocksBelow and getBlocksAround choose which vertical layer to sample and map each
 * offset to a block through getRelativeBlock. hasSolidBelow and isTouchingSolid then test those
 * blocks. Solid there means neither air nor liquid; the layer choice instead asks
 * MaterialUtil.isSolid.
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

public class BlockCollisionUtil {
   /*
   Horizontal offset used for the edge and corner sample points.
    */
   private static double playerHalfWidth = 0.45;
   /**
    * Order matters only for the early break below: centre first, then corners, then edge
    * midpoints.
    */
   private static Vector[] offsets = {
           new Vector(0, 0, 0), new Vector(playerHalfWidth, 0, playerHalfWidth), new Vector(playerHalfWidth, 0,
           -playerHalfWidth),
           new Vector(-playerHalfWidth, 0, playerHalfWidth), new Vector(-playerHalfWidth, 0, -playerHalfWidth),
           new Vector(playerHalfWidth, 0, 0), new Vector(0, 0, playerHalfWidth), new Vector(-playerHalfWidth, 0, 0),
           new Vector(0, 0, -playerHalfWidth)
   };

   public static boolean hasSolidBelow(Location pLoc) {
      for (Block block : getBlocksBelow(pLoc)) {
         if (block.getType() != Material.AIR && !block.isLiquid()) {
            return true;
         }
      }
      return false;
   }

   public static Block getRelativeBlock(Location origin, Vector rel) {
      // Each coordinate is summed before flooring, so x = 10.7 with offset 0.45 lands in block 11.
      return origin.getWorld().getBlockAt(floorToInt(origin.getX() + rel.getX()), floorToInt(origin.getY() + rel.getY()), floorToInt(origin.getZ() + rel.getZ()));
   }

   public static List<Block> getBlocksBelow(Location pLoc) {
      List<Block> blocksBelow = new ArrayList<>();
      // For example Y = 64.0 samples layer 63.
      if (pLoc.getY() % 1 == 0) { // Is this position in-between blocks?
         // No, only check for the blocks the player is standing on.
         Location standingOn = pLoc.clone().add(0, -1, 0);
         for (Vector offset : offsets) {
            blocksBelow.add(getRelativeBlock(standingOn, offset));
         }
      } else {
         Location base = pLoc.clone();
         Location standingOn = base.clone().add(0, -1, 0);
         boolean standingOnAir = false;
         for (Vector offset : offsets) {
            // Only the lower-layer lookup uses the offset; base is the same on every pass, so this
            // test and the air test give the same answer each time. Y = 64.7 has fraction 0.7 and
            // samples layer 64.
            if ((base.getY() - base.getBlockY()) > 0.5) {
               base = pLoc.clone();
               break;
            }
            if (base.getBlock().getType() == Material.AIR) {
               // Despite its name the flag turns true when the lower block under some offset is
               // solid. At Y = 64.3, with air at the centre of layer 64 and solid ground under any
               // offset in layer 63, layer 63 is sampled; otherwise layer 64.
               standingOnAir = MaterialUtil.isSolid(getRelativeBlock(standingOn, offset).getType());
               if (standingOnAir) {
                  break;
               }
            }
         }
         for (Vector offset : offsets) {
            if (!standingOnAir) {
               blocksBelow.add(getRelativeBlock(base, offset));
            } else {
               blocksBelow.add(getRelativeBlock(standingOn, offset));
            }
         }
      }
      return blocksBelow;
   }

   public static int floorToInt(double d1) {
      // NumberConversions.floor rounds toward negative infinity, so -0.5 gives -1 rather than the
      // 0 a plain cast would.
      return (int) NumberConversions.floor(d1);
   }

   public static boolean isInLiquid(Location loc) {
      Block block = loc.getBlock();
      Block blockBelow = block.getRelative(BlockFace.DOWN);
      // Cheap check first: neither the block at loc nor the one under it is liquid.
      if (!block.isLiquid() && !blockBelow.isLiquid()) {
         return false;
      }
      // Each of the four corners, 0.45 out and half a block down, must also be liquid; any dry
      // corner gives false.
      if (!loc.clone().add(0.45, -0.5, 0.45).getBlock().isLiquid()) {
         return false;
      }
      if (!loc.clone().add(0.45, -0.5, -0.45).getBlock().isLiquid()) {
         return false;
      }
      if (!loc.clone().add(-0.45, -0.5, 0.45).getBlock().isLiquid()) {
         return false;
      }
      return loc.clone().add(-0.45, -0.5, -0.45).getBlock().isLiquid();
   }

   public static List<Block> getBlocksAround(Location pLoc, double width) {
      // Same nine-point pattern as offsets but scaled by width and rebuilt per call; the layer
      // choice below mirrors getBlocksBelow.
      Vector[] mOffsets = {
              new Vector(0, 0, 0), new Vector(width, 0, width), new Vector(width, 0, -width),
              new Vector(-width, 0, width), new Vector(-width, 0, -width),
              new Vector(width, 0, 0), new Vector(0, 0, width), new Vector(-width, 0, 0),
              new Vector(0, 0, -width)
      };
      List<Block> blocksAround = new ArrayList<>();
      if (pLoc.getY() % 1 == 0) { // Is this position in-between blocks?
         // No, only check for the blocks the player is standing on.
         Location standingOn = pLoc.clone().add(0, -1, 0);
         for (Vector offset : mOffsets) {
            blocksAround.add(getRelativeBlock(standingOn, offset));
         }
      } else {
         Location base = pLoc.clone();
         Location standingOn = base.clone().add(0, -1, 0);
         boolean standingOnAir = false;
         for (Vector offset : mOffsets) {
            if ((base.getY() - base.getBlockY()) > 0.5) {
               base = pLoc.clone();
               break;
            }
            if (base.getBlock().getType() == Material.AIR) {
               standingOnAir = MaterialUtil.isSolid(getRelativeBlock(standingOn, offset).getType());
               if (standingOnAir) {
                  break;
               }
            }
         }
         for (Vector offset : mOffsets) {
            if (!standingOnAir) {
               blocksAround.add(getRelativeBlock(base, offset));
            } else {
               blocksAround.add(getRelativeBlock(standingOn, offset));
            }
         }
      }
      return blocksAround;
   }

   public static boolean isTouchingSolid(Location pLoc, double width) {
      for (Block block : getBlocksAround(pLoc, width)) {
         if (block.getType() != Material.AIR && !block.isLiquid()) {
            return true;
         }
      }
      return false;
   }
}
