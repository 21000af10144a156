/*
 * Converts block coordinates to chunk coordinates and asks the server's world access whether that
 * chunk is loaded; the Location overloads only choose the world and coordinates.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.World;

public class ChunkUtils {
    public static int floor(double num) {
        int floor = (int)num;
        // Truncation rounds toward zero, so negative non-integers need one subtracted
        return floor == num ? floor : floor - (int)(Double.doubleToRawLongBits(num) >>> 63);
    }

    public static boolean isChunkLoaded(Location location) {
        return isChunkLoaded(location.getWorld(), location.getX(), location.getZ());
    }

    public static boolean isChunkLoaded(World world, Location location) {
        return isChunkLoaded(world, location.getX(), location.getZ());
    }

    public static boolean isChunkLoaded(World world, double posX, double posZ) {
        // Shifting right by 4 floor-divides by 16, so x = -1.5 floors to -2 and lands in chunk -1.
        int chunkX = ChunkUtils.floor(posX) >> 4;
        int chunkZ = ChunkUtils.floor(posZ) >> 4;
        return Matrix.getInstance().getServerAccess().getWorldAccess().isChunkLoaded(world, chunkX, chunkZ);
    }
}
