/*
 * Maps world X/Z coordinates to chunk coordinates and asks the World whether chunks there are
 * loaded: either the one containing chunk or the 3x3 square around it.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class ChunkUtils {
    public static boolean isChunkLoaded(World world, double locX, double locZ) {
        // Flooring before the shift places negatives correctly. x = -0.5 floors to -1, and -1 >> 4
        // is -1, while truncating would give chunk 0. A chunk spans 16 blocks, hence the shift by
        // 4.
        int chunkX = toBlockCoord(locX) >> 4;
        int chunkZ = toBlockCoord(locZ) >> 4;
        return world.isChunkLoaded(chunkX, chunkZ);
    }

    public static boolean isChunkLoaded(World world, Location location) {
        return isChunkLoaded(world, location.getX(), location.getZ());
    }

    public static boolean isChunkLoaded(World world, Vector location) {
        return isChunkLoaded(world, location.getX(), location.getZ());
    }

    public static boolean isChunkLoaded(Location location) {
        return isChunkLoaded(location.getWorld(), location.getX(), location.getZ());
    }

    public static int toBlockCoord(double loc) {
        return NumberConversions.floor(loc);
    }

    public static boolean areChunksLoaded(World world, double locX, double locZ) {
        int chunkX = toBlockCoord(locX) >> 4;
        int chunkZ = toBlockCoord(locZ) >> 4;

        // Checks chunks from chunkX - 1 to chunkX + 1 and the same on Z, nine in all, and returns
        // false at the first one not loaded.
        for (int slotX = chunkX - 1; slotX <= chunkX + 1; slotX++) {
            for (int slotZ = chunkZ - 1; slotZ <= chunkZ + 1; slotZ++) {
                if (!world.isChunkLoaded(slotX, slotZ)) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean areChunksLoaded(Location location) {
        return areChunksLoaded(location.getWorld(), location.getX(), location.getZ());
    }
}
