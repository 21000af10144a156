package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.Material;

/**
 * Helpers about blocks and positions in a world.
 */
public class BlockUtil {
    /** In a liquid or on a ladder or vine, where the game moves players by rules of their own. */
    public static boolean isExemptLocation(Location location) {
        return PlayerEnvironment.isInLiquid(location) || PlayerEnvironment.isInClimbable(location);
    }

    /** The block at the location is of that material. */
    public static boolean isMaterialAt(Location location, Material material) {
        return location.getBlock().getType() == material;
    }
}
