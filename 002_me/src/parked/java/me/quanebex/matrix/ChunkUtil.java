/*
 * Answers whether chunks are loaded at a world position. It floors x and z to block coordinates
 * and shifts right by 4 to get chunk coordinates, for one chunk or a 3x3 area.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class ChunkUtil {
    public static boolean isChunkLoadedAt(World world, Location loc) {
        return isBlockChunkLoaded(world, loc.getX(), loc.getZ());
    }

    public static boolean isChunkLoadedAt(World world, org.bukkit.util.Vector vector) {
        return isBlockChunkLoaded(world, vector.getX(), vector.getZ());
    }

    public static boolean isChunkLoadedAt(Location loc) {
        return isBlockChunkLoaded(loc.getWorld(), loc.getX(), loc.getZ());
    }

	// Checks the 3x3 chunk area around the chunk holding the given coordinates.
	public static boolean areChunksLoaded(World world, double x, double z) {
		// The arithmetic shift floors toward negative infinity: x = -1.2 floors to -2, and -2 >> 4
		// is -1, so the loops scan chunks -2 to 0.
		x = floorToBlock(x) >> 4;
		z = floorToBlock(z) >> 4;
		
        for (int checkX = (int) x - 1; checkX <= x + 1; checkX++) {
            for (int checkZ = (int) z - 1; checkZ <= z + 1; checkZ++) {
                if (!world.isChunkLoaded(checkX, checkZ)) return false;
            }
        }

        return true;
    }

	// Floors a double by truncating and subtracting one for negative non-integers.
	public static int floorCoord(final double d) {
		final int floor = (int) d;
		// The raw bits shifted right by 63 give 1 only for a negative sign, so -2.5 truncates to
		// -2 and becomes -3, while 2.5 stays 2.
		return floor == d ? floor : floor - (int) (Double.doubleToRawLongBits(d) >>> 63);
	}
    
    public static boolean isBlockChunkLoaded(World world, double x, double z) {
    	return world.isChunkLoaded(floorToBlock(x) >> 4, floorToBlock(z) >> 4);
    }
    
    public static int floorToBlock(final double d) {
        return NumberConversions.floor(d);
    }
}
