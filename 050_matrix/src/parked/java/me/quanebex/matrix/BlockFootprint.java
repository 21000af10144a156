/*
 * Decides whether a position stands on ground, in liquid or near a boat by sampling blocks at nine
 * horizontal points: the position itself plus points shifted by a margin on x and z. The footprint
 * methods choose which block layer to sample. getOffsetBlock floors each shifted coordinate to
 * find the block, and the ground checks scan that list for a block that is neither air nor liquid.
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

public class BlockFootprint {
   /**
    * Center first, then four corners at plus or minus margin on x and z, then four edge midpoints;
    * the block lists built from it keep this order.
    */
   private static Vector[] offsets;
   private static double margin = 0.45D;

   static {
      // Runs after margin's initializer, so the offsets use 0.45; a position at x 10.5 then
      // samples x 10.05 to 10.95, all block 10, while x 10.6 reaches 11.05, block 11.
      offsets = new Vector[]{new Vector(0, 0, 0), new Vector(margin, 0.0D, margin), new Vector(margin, 0.0D, -margin), new Vector(-margin, 0.0D, margin), new Vector(-margin, 0.0D, -margin), new Vector(margin, 0.0D, 0.0D), new Vector(0.0D, 0.0D, margin), new Vector(-margin, 0.0D, 0.0D), new Vector(0.0D, 0.0D, -margin)};
   }

   // True if any block of the footprint is neither air nor liquid.
   public static boolean isOnSolidGround(Location loc) {
      Iterator iterator = getFootBlocks(loc).iterator();

      Block cb;
      do {
         do {
            // Air and liquid blocks are skipped; the first other block gives true, and running out
            // of blocks gives false.
            if (!iterator.hasNext()) {
               return false;
            }

            cb = (Block)iterator.next();
         } while(cb.getType() == Material.AIR);
      } while(cb.isLiquid());

      return true;
   }

   // Blocks under the footprint; uses the layer below when the position is not on a whole block height
   // and a solid block lies beneath one of the offsets.
   public static List<Block> getFootBlocks(Location loc) {
      List<Block> foots = new ArrayList();
      boolean startAtLast;
      Vector[] vectors;
      int length;
      int i;
      Vector os;
      // A whole Y such as 64.0 means the feet rest on top of block 63, so the layer one below is
      // sampled.
      if (loc.getY() % 1.0D == 0.0D) {
         Location lowloc = loc.clone().add(0.0D, -1.0D, 0.0D);
         vectors = offsets;
         length = vectors.length;

         for(i = 0; i < length; ++i) {
            os = vectors[i];
            foots.add(getOffsetBlock(lowloc, os));
         }

         return foots;
      } else {
         startAtLast = false;
         Location basec = loc.clone();
         Location lowcCheck = loc.clone();
         Location lowloc = loc.clone().add(0.0D, -1.0D, 0.0D);
         if (lowcCheck.getY() - (double)lowcCheck.getBlockY() <= 0.5D) {
            lowcCheck = basec;
         }

         // The layer below is probed only when the position's own block is air; if any offset
         // block there counts as solid for MaterialUtil, the lower layer is used. Otherwise the
         // position's own layer is sampled, as at Y 64.5 on a slab in block 64, whose block is not
         // air.
         if (lowcCheck.getBlock().getType() == Material.AIR) {
            vectors = offsets;
            length = vectors.length;

            for(i = 0; i < length; ++i) {
               os = vectors[i];
               if (MaterialUtil.isSolidMaterial(getOffsetBlock(lowloc, os).getType())) {
                  startAtLast = true;
               }
            }
         }

         vectors = offsets;
         length = vectors.length;

         for(i = 0; i < length; ++i) {
            os = vectors[i];
            if (startAtLast) {
               foots.add(getOffsetBlock(lowloc, os));
            } else {
               foots.add(getOffsetBlock(basec, os));
            }
         }

         return foots;
      }
   }

   public static List<Block> getSurroundingBlocks(Location loc, double m) {
      // Same layer choice as getFootBlocks, but the nine offsets are built from m on each call; an
      // m of 0 yields nine copies of the center block.
      Vector[] offset = new Vector[]{new Vector(0, 0, 0), new Vector(m, 0.0D, m), new Vector(m, 0.0D, -m), new Vector(-m, 0.0D, m), new Vector(-m, 0.0D, -m), new Vector(m, 0.0D, 0.0D), new Vector(0.0D, 0.0D, m), new Vector(-m, 0.0D, 0.0D), new Vector(0.0D, 0.0D, -m)};
      List<Block> foots = new ArrayList();
      boolean startAtLast;
      Vector[] vectors;
      int length;
      int i;
      Vector os;
      if (loc.getY() % 1.0D == 0.0D) {
         Location lowloc = loc.clone().add(0.0D, -1.0D, 0.0D);
         vectors = offset;
         length = vectors.length;

         for(i = 0; i < length; ++i) {
            os = vectors[i];
            foots.add(getOffsetBlock(lowloc, os));
         }

         return foots;
      } else {
         startAtLast = false;
         Location basec = loc.clone();
         Location lowcCheck = loc.clone();
         Location lowloc = loc.clone().add(0.0D, -1.0D, 0.0D);
         if (lowcCheck.getY() - (double)lowcCheck.getBlockY() <= 0.5D) {
            lowcCheck = basec;
         }

         if (lowcCheck.getBlock().getType() == Material.AIR) {
            vectors = offset;
            length = vectors.length;

            for(i = 0; i < length; ++i) {
               os = vectors[i];
               if (MaterialUtil.isSolidMaterial(getOffsetBlock(lowloc, os).getType())) {
                  startAtLast = true;
               }
            }
         }

         vectors = offset;
         length = vectors.length;

         for(i = 0; i < length; ++i) {
            os = vectors[i];
            if (startAtLast) {
               foots.add(getOffsetBlock(lowloc, os));
            } else {
               foots.add(getOffsetBlock(basec, os));
            }
         }

         return foots;
      }
   }

   /**
    * margin here is the parameter, not the static field; the scan matches isOnSolidGround.
    */
   public static boolean isOnSolidGroundAt(Location loc, double margin) {
      Iterator iterator = getSurroundingBlocks(loc, margin).iterator();

      Block cb;
      do {
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            cb = (Block)iterator.next();
         } while(cb.getType() == Material.AIR);
      } while(cb.isLiquid());

      return true;
   }

   public static boolean isNearBoat(Location loc) {
      World world = loc.getWorld();
      if (world == null) {
         return false;
      }

      // Searches a box reaching 1.5 blocks on x and z and 2 on y from loc, returning true at the
      // first Boat; a null world gives false.
      Iterator entities = world.getNearbyEntities(loc, 1.5D, 2.0D, 1.5D).iterator();

      boolean isBoat;
      do {
         if (!entities.hasNext()) {
            return false;
         }

         Entity cent = (Entity)entities.next();
         isBoat = cent instanceof Boat;
      } while(!isBoat);

      return isBoat;
   }

   public static boolean isInLiquid(Location targetLoc) {
      boolean newfoot = RuntimeFlags.isActive();
      Block cblock = targetLoc.getBlock();
      Block down = cblock.getRelative(BlockFace.DOWN);
      // With the flag off, only the block at the position counts.
      if (!newfoot) {
         return cblock.isLiquid();
      }

      // With the flag on, the position's block or the one below must be liquid before the corners
      // are tested.
      if (cblock.isLiquid() || down.isLiquid()) {
         // all four corners half a block below must be liquid
         return targetLoc.clone().add(margin, -0.5D, margin).getBlock().isLiquid() && targetLoc.clone().add(margin, -0.5D, -margin).getBlock().isLiquid() && targetLoc.clone().add(-margin, -0.5D, margin).getBlock().isLiquid() && targetLoc.clone().add(-margin, -0.5D, -margin).getBlock().isLiquid();
      }

      return false;
   }

   /**
    * Needs a location with a world; each sum is floored, so x -0.45 lands in block -1, not 0.
    */
   public static Block getOffsetBlock(Location loc, Vector os) {
      return loc.getWorld().getBlockAt(floorCoord(loc.getX() + os.getX()), floorCoord(loc.getY() + os.getY()), floorCoord(loc.getZ() + os.getZ()));
   }

   /**
    * Unlike an int cast, floor rounds negatives down, so -0.2 gives -1.
    */
   public static int floorCoord(double value) {
      return NumberConversions.floor(value);
   }
}
