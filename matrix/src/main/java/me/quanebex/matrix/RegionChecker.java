package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Utility class for checking chunk loading status.
 */
public class RegionChecker {

    /**
     * Check if a chunk is currently loaded in the given world.
     *
     * @param world the world to check
     * @param locX  the x coordinate
     * @param locZ  the z coordinate
     * @return true if the chunk is loaded
     */
    public static boolean isChunkLoaded(World world, double locX, double locZ) {
        // >> 4 is an arithmetic shift, i.e. floor division by 16: block -1 maps to chunk -1, block
        // 17 to chunk 1.
        int chunkX = floorCoord(locX) >> 4;
        int chunkZ = floorCoord(locZ) >> 4;
        return Matrix.getInstance().getNmsManager()
                .getVisitor().isChunkLoaded(world, chunkX, chunkZ);
    }

    /**
     * Convenience method overload accepting a Location.
     */
    public static boolean isChunkLoaded(Location location) {
        return isChunkLoaded(
                location.getWorld(),
                location.getX(),
                location.getZ()
        );
    }

    /**
     * Overload: check if chunk is loaded, using world + location coordinates directly.
     */
    public static boolean isChunkLoaded(World world, Location loc) {
        return isChunkLoaded(world, loc.getX(), loc.getZ());
    }

    /**
     * Floor a double coordinate to int, handling negative numbers correctly.
     * In Java, (int) -0.3 truncates to 0, but world coords -0.3 belong to block -1.
     */
    public static int floorCoord(double coord) {
        int i = (int) coord;
        // For non-integral values, subtracts the sign bit (1 if negative, 0 otherwise): -0.3 gives
        // 0 - 1 = -1, 2.7 stays 2.
        return (double) i == coord ? i : i - (int) (Double.doubleToRawLongBits(coord) >>> 63);
    }
}
