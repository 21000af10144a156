/*
 * Checks whether the chunk under a location, vector or x/z pair is loaded; every overload ends in
 * the world/x/z form, alongside two double-to-int floor helpers.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class ChunkUtil {
   public static boolean isChunkLoaded(Location location) {
      return isChunkLoaded(location.getWorld(), location.getX(), location.getZ());
   }

   public static boolean isChunkLoaded(World world, Location location) {
      return isChunkLoaded(world, location.getX(), location.getZ());
   }

   // Block coordinates are shifted by 4 to get chunk coordinates.
   public static boolean isChunkLoaded(World world, double x, double z) {
      // Flooring before the arithmetic shift keeps negatives right: x = -0.5 gives -1 >> 4 = -1,
      // chunk -1; x = 17.9 gives 17 >> 4 = 1.
      return world.isChunkLoaded(floor(x) >> 4, floor(z) >> 4);
   }

   public static boolean isChunkLoaded(World world, Vector vector) {
      return isChunkLoaded(world, vector.getX(), vector.getZ());
   }

   public static int floor(double value) {
      return NumberConversions.floor(value);
   }

   // Truncates, then subtracts one for negative non-integral values.
   public static int floorToInt(double value) {
      int truncated = (int)value;
      if((double)truncated == value) {
         return truncated;
      }

      // The raw sign bit is 1 only for negative values, so -2.5 gives -2 - 1 = -3 while 2.5 stays
      // 2.
      return truncated - (int)(Double.doubleToRawLongBits(value) >>> 63);
   }
}
