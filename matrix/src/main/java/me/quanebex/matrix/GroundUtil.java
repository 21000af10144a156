/*
 * Tests the blocks and entities around a location: whether liquid lies under it, whether anything
 * under its footprint counts as ground, and whether a boat is close. The getBlocksBelow overloads
 * sample nine points of a square footprint (centre, corners and edge midpoints), using either the
 * fixed 0.45 half-width or a caller radius, and turn each point into a block through
 * getBlockAtOffset and toBlockCoord. The isOnGround overloads scan those lists for a block that is
 * neither air nor liquid. Each check reads Intrinsics.b() first, and when it is null most of them
 * stop after their first sampled result.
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

public class GroundUtil {
   private static double halfWidth = 0.45D;
   // Centre, four corners and four edge midpoints of the footprint.
   private static Vector[] offsets = new Vector[]{new Vector(0, 0, 0), new Vector(halfWidth, 0.0D, halfWidth), new Vector(halfWidth, 0.0D, -halfWidth), new Vector(-halfWidth, 0.0D, halfWidth), new Vector(-halfWidth, 0.0D, -halfWidth), new Vector(halfWidth, 0.0D, 0.0D), new Vector(0.0D, 0.0D, halfWidth), new Vector(-halfWidth, 0.0D, 0.0D), new Vector(0.0D, 0.0D, -halfWidth)};

   // True when the block below and the blocks under all four corners are liquid.
   public static boolean isOverLiquid(Location location) {
      int[] guard = Intrinsics.b();
      location.getY();
      Block below = location.getBlock().getRelative(BlockFace.DOWN);
      boolean liquid = below.isLiquid();
      // When Intrinsics.b() returns null, each step returns its own result at once, so only the
      // block directly below is tested.
      if (guard == null) {
         return liquid;
      }
      if (!liquid) {
         return false;
      }

      // These corner offsets are literals, so changing halfWidth does not move them.
      liquid = location.clone().add(0.45D, -1.0D, 0.45D).getBlock().isLiquid();
      if (guard == null) {
         return liquid;
      }
      if (!liquid) {
         return false;
      }

      liquid = location.clone().add(0.45D, -1.0D, -0.45D).getBlock().isLiquid();
      if (guard == null) {
         return liquid;
      }
      if (!liquid) {
         return false;
      }

      liquid = location.clone().add(-0.45D, -1.0D, 0.45D).getBlock().isLiquid();
      if (guard == null) {
         return liquid;
      }
      if (!liquid) {
         return false;
      }

      return location.clone().add(-0.45D, -1.0D, -0.45D).getBlock().isLiquid();
   }

   // True when any block below within the given radius is neither air nor liquid.
   public static boolean isOnGround(Location location, double radius) {
      int[] guard = Intrinsics.b();
      for (Block block : getBlocksBelow(location, radius)) {
         // Air is skipped and liquid does not count as ground. The first other block returns true,
         // and an empty or all-air list returns false.
         if (guard == null || block.getType() != Material.AIR) {
            boolean liquid = block.isLiquid();
            if (guard == null) {
               return liquid;
            }
            if (!liquid) {
               return true;
            }
         }
      }

      return false;
   }

   public static List<Block> getBlocksBelow(Location location) {
      int[] guard = Intrinsics.b();
      List<Block> list = new ArrayList<>();
      double y = location.getY();
      location.getWorld();
      // A whole-number height such as 64.0 means standing on a block top, so the nine points are
      // read one layer down, in block row 63.
      if (y % 1.0D == 0.0D) {
         Location below = location.clone().add(0.0D, -1.0D, 0.0D);

         for (Vector v : offsets) {
            list.add(getBlockAtOffset(below, v));
            if (guard == null) {
               return list;
            }
         }

         if (guard != null) {
            return list;
         }
      }

      // For y 64.3, the fraction 0.3 is at most 0.5, so if the centre block is air, layer 63 is
      // probed. That layer is used if any of its nine points is solid, otherwise layer 64 is used.
      Location current = location.clone();
      Location below = current.clone().add(0.0D, -1.0D, 0.0D);
      boolean isSolid = false;
      // Standing in the lower half of an air block: use the layer below if any part of it is solid.
      if ((guard == null || current.getY() - current.getBlockY() <= 0.5D) && current.getBlock().getType() == Material.AIR) {
         for (Vector v : offsets) {
            Block blockAt = getBlockAtOffset(below, v);
            if (guard == null) {
               break;
            }
            if (MaterialUtil.isSolid(blockAt.getType())) {
               isSolid = true;
            }
         }
      }

      // With halfWidth 0.45 several points can share a block: x 10.5 gives 10.05 and 10.95, both
      // in block 10, so the list may repeat blocks. It holds nine entries whenever Intrinsics.b()
      // is non-null.
      for (Vector vx : offsets) {
         if (guard == null) {
            break;
         }
         if (isSolid) {
            list.add(getBlockAtOffset(below, vx));
         } else {
            list.add(getBlockAtOffset(current, vx));
         }
      }

      return list;
   }

   public static Block getBlockAtOffset(Location location, Vector offset) {
      // Each coordinate is floored rather than truncated, so -0.3 maps to block -1, not 0.
      return location.getWorld().getBlockAt(toBlockCoord(location.getX() + offset.getX()), toBlockCoord(location.getY() + offset.getY()), toBlockCoord(location.getZ() + offset.getZ()));
   }

   public static int toBlockCoord(double coord) {
      return NumberConversions.floor(coord);
   }

   public static List<Block> getBlocksBelow(Location location, double radius) {
      int[] guard = Intrinsics.b();
      // Samples the same way as the fixed-width overload but with the caller's radius. Radius 0
      // gives nine identical points, and a radius of 1 or more reaches neighbouring blocks.
      Vector[] radiusOffsets = new Vector[]{new Vector(0, 0, 0), new Vector(radius, 0.0D, radius), new Vector(radius, 0.0D, -radius), new Vector(-radius, 0.0D, radius), new Vector(-radius, 0.0D, -radius), new Vector(radius, 0.0D, 0.0D), new Vector(0.0D, 0.0D, radius), new Vector(-radius, 0.0D, 0.0D), new Vector(0.0D, 0.0D, -radius)};
      List<Block> list = new ArrayList<>();
      double y = location.getY();
      location.getWorld();
      if (y % 1.0D == 0.0D) {
         Location below = location.clone().add(0.0D, -1.0D, 0.0D);

         for (Vector v : radiusOffsets) {
            list.add(getBlockAtOffset(below, v));
            if (guard == null) {
               return list;
            }
         }

         if (guard != null) {
            return list;
         }
      }

      Location current = location.clone();
      Location below = current.clone().add(0.0D, -1.0D, 0.0D);
      boolean isSolid = false;
      // Standing in the lower half of an air block: use the layer below if any part of it is solid.
      if ((guard == null || current.getY() - current.getBlockY() <= 0.5D) && current.getBlock().getType() == Material.AIR) {
         for (Vector v : radiusOffsets) {
            Block blockAt = getBlockAtOffset(below, v);
            if (guard == null) {
               break;
            }
            if (MaterialUtil.isSolid(blockAt.getType())) {
               isSolid = true;
            }
         }
      }

      for (Vector vx : radiusOffsets) {
         if (guard == null) {
            break;
         }
         if (isSolid) {
            list.add(getBlockAtOffset(below, vx));
         } else {
            list.add(getBlockAtOffset(current, vx));
         }
      }

      return list;
   }

   // True when any block below the footprint is neither air nor liquid.
   public static boolean isOnGround(Location location) {
      // Runs the same scan as the radius overload, over the fixed 0.45 footprint.
      List<Block> blocks = getBlocksBelow(location);
      int[] guard = Intrinsics.b();
      for (Block block : blocks) {
         if (guard == null || block.getType() != Material.AIR) {
            boolean liquid = block.isLiquid();
            if (guard == null) {
               return liquid;
            }
            if (!liquid) {
               return true;
            }
         }
      }

      return false;
   }

   public static boolean isNearBoat(Location location) {
      int[] guard = Intrinsics.b();
      World world = location.getWorld();
      if (guard != null) {
         // A location without a world counts as not near a boat.
         if (world == null) {
            return false;
         }
         world = location.getWorld();
      }

      // Searches a box reaching 1.5 blocks horizontally and 2 vertically around the location, and
      // any Boat found in it makes the result true.
      for (Entity entity : world.getNearbyEntities(location, 1.5D, 2.0D, 1.5D)) {
         boolean isBoat = entity instanceof Boat;
         if (guard == null) {
            return isBoat;
         }
         if (isBoat) {
            return true;
         }
      }

      return false;
   }
}
