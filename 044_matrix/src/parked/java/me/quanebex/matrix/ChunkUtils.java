/*
 * Maps block coordinates to chunk coordinates and asks the world manager's chunk cache whether
 * that chunk is loaded.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.World;

public class ChunkUtils {
    public static int floor(double value) {
        // Example: -0.5 truncates to 0 and its sign bit is 1, so the result is -1; 2.5 keeps 2
        // because the sign bit is 0.
        int truncated = (int)value;
        // a negative value that is not whole was truncated towards zero, so step one down
        return (double)truncated == value ? truncated : truncated - (int)(Double.doubleToRawLongBits(value) >>> 63);
    }

    public static boolean isChunkLoaded(World world,Location location) {
        return isChunkLoaded(world,location.getX(),location.getZ());
    }
    public static boolean isChunkLoaded(Location location) {
        return isChunkLoaded(location.getWorld(),location.getX(),location.getZ());
    }

    public static boolean isChunkLoaded(World world, double posX, double posZ) {
        // Shifting right by 4 divides by 16 rounding down, so x = -1.2 floors to -2 and lands in
        // chunk -1.
        int chunkX = floor(posX) >> 4;
        int chunkZ = floor(posZ) >> 4;
        return Matrix.getInstance().getWorldManager().getChunkCache().isChunkLoaded(world,chunkX,chunkZ);
    }

}
