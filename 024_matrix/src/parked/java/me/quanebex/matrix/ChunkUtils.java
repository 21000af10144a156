/*
 * Tells whether the chunk under a world position is loaded. It turns block coordinates into chunk
 * coordinates and asks the plugin's shared chunk cache rather than the world. The Location
 * overloads forward to the coordinate version, and floor supplies the rounding.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.World;

public class ChunkUtils {
    public static boolean isChunkLoaded(World world, double x, double z) {
        // Flooring and then shifting right by 4 divides by 16 rounding down. For example, x = -1.5
        // floors to -2, and -2 >> 4 is -1, so small negative coordinates land in chunk -1, not
        // chunk 0.
        int chunkX = floor(x) >> 4;
        int chunkZ = floor(z) >> 4;

        return Matrix.getInstance().getChunkCache().getLoadedChunks().isLoaded(world, chunkX, chunkZ);
    }

    /**
     * Uses the world argument, not the location's own world.
     */
    public static boolean isChunkLoaded(World world, Location location) {
        return isChunkLoaded(world, location.getX(), location.getZ());
    }

    public static boolean isChunkLoaded(Location location) {
        return isChunkLoaded(location.getWorld(), location.getX(), location.getZ());
    }

    public static int floor(double value) {
        // When Region.altFlag() is nonzero, the method returns the sign of the truncated value
        // minus the value (-1, 0 or 1) instead of a floored number.
        int flag = Region.altFlag();
        int truncated = (int) value;
        double truncatedValue = truncated;
        int comparison = truncatedValue > value ? 1 : truncatedValue == value ? 0 : -1;

        if (flag != 0) {
            return comparison;
        }
        // Whole values return unchanged, so -3.0 stays -3 rather than being pulled to -4 by the
        // sign-bit step. For -2.5, the truncation is -2 and the sign bit is 1, giving -3.
        if (comparison == 0) {
            return truncated;
        }
        // Truncation rounds toward zero, so negative values step down by one
        return truncated - (int) (Double.doubleToRawLongBits(value) >>> 63);
    }
}
