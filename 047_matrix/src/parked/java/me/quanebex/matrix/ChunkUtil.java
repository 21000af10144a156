/*
 * Checks whether the chunk holding an x/z position is loaded by asking the plugin's chunk handler.
 * Every overload floors the coordinates and shifts them right by four to get chunk coordinates
 * before delegating.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class ChunkUtil {
    public static int floor(double d) {
        // A cast truncates toward zero, so negatives need one step down: -0.5 casts to 0, which is
        // above -0.5, giving -1, while -1.0 stays -1.
        int v = (int) d;
        return d < v ? v - 1 : v;
    }

    public static boolean isChunkLoaded(World world, Vector pos) {
        // Shifting right by four divides by 16 rounding down, so x = -1 lands in chunk -1 and x =
        // 15.9 in chunk 0.
        return Matrix.getInstance().getServerHandler().getChunkHandler().isChunkLoaded(world, floor(pos.getX()) >> 4, floor(pos.getZ()) >> 4);
    }

    public static boolean isChunkLoaded(World world, Location pos) {
        return isChunkLoaded(world, pos.getX(), pos.getZ());
    }

    public static boolean isChunkLoaded(World world, double x, double z) {
        return Matrix.getInstance().getServerHandler().getChunkHandler().isChunkLoaded(world, floor(x) >> 4, floor(z) >> 4);
    }

    /**
     * Here the world is read from the location itself rather than passed separately.
     */
    public static boolean isChunkLoaded(Location location) {
        return Matrix.getInstance().getServerHandler().getChunkHandler().isChunkLoaded(
                location.getWorld(),
                floor(location.getX()) >> 4,
                floor(location.getZ()) >> 4
        );
    }
}
