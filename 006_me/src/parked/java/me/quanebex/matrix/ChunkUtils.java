/*
 * Helpers that answer whether the chunk holding a world position is loaded, by turning block
 * coordinates into chunk coordinates and asking the plugin's chunk handler; each overload pulls X
 * and Z from a different input type and feeds the coordinate version.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class ChunkUtils {


    /**
     * Casting truncates toward zero, so for a non-whole negative value the sign bit (1) is
     * subtracted: -1.5 gives -1, then -2, while 2.5 stays 2.
     */
    public static int floor(double num) {
        final int floor = (int) num;
        return floor == num ? floor : floor - (int) (Double.doubleToRawLongBits(num) >>> 63);
    }

    // Checks the chunk that contains the given block coordinates
    public static boolean isChunkEnabled(World world, double x, double z) {
        // Shifting right by 4 floors division by 16, so block -1 maps to chunk -1, not 0.
        int chunkX = (floor(x) >> 4);
        int chunkZ = (floor(z) >> 4);

        return Matrix.getInstance().getWorldHandler().getChunkHandler().isChunkLoaded(world, chunkX, chunkZ);
    }

    public static boolean isChunkEnabled(World world, Location location) {
        return isChunkEnabled(world, location.getX(), location.getZ());
    }

    public static boolean isChunkEnabled(World world, Vector location) {
        return isChunkEnabled(world, location.getX(), location.getZ());
    }

    public static boolean isChunkEnabled(Location location) {
        return isChunkEnabled(location.getWorld(), location.getX(), location.getZ());
    }

}
