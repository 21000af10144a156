package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class ChunkUtil {
	
	// Floors without Math.floor: truncates, then subtracts the sign bit for negative non-integers
	public static int floor(double num) {
		final int floor = (int) num;
        // Example: -2.5 truncates to -2, which differs, and the sign bit is 1, giving -3; 2.5
        // truncates to 2 with sign bit 0.
        return floor == num ? floor : floor - (int) (Double.doubleToRawLongBits(num) >>> 63);
	}
	
	/**
	 * Check if the chunk is loaded at the given coordinates
	 * */
	public static boolean isChunkLoaded(final World world, final double x, final double z) {
		// Flooring before the shift keeps -0.5 in chunk -1; a plain cast would give 0 and chunk 0.
		final int chunkX = floor(x) >> 4;
		final int chunkZ = floor(z) >> 4;
		
		return Matrix.getInstance().getNmsHolder().getVisitor().isColumnLoaded(world,chunkX,chunkZ);
	}
	
	/**
	 * Check if the chunk is loaded at the given location
	 * */
	public static boolean isChunkLoaded(final World world, final Location loc) {
		return isChunkLoaded(world,loc.getX(), loc.getZ());
	}
	
	/**
	 * Check if the chunk is loaded at the given location
	 * */
	public static boolean isChunkLoaded(final World world, final Vector vector) {
		return isChunkLoaded(world,vector.getX(), vector.getZ());
	}
	
	/**
	 * Check if the chunk is loaded at the given location
	 * */
	public static boolean isChunkLoaded(final Location location) {
		// The world comes from the location itself.
		return isChunkLoaded(location.getWorld(), location.getX(), location.getZ());
	}
}
