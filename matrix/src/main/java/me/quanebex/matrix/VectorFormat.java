package me.quanebex.matrix;

import java.util.Locale;

import org.bukkit.Location;

/**
 * Positions and vectors as the checks' messages show them.
 */
public class VectorFormat {
    /** The coordinates to three decimals, "x, y, z". */
    public static String formatLocation(Location location) {
        return String.format(Locale.ROOT, "%.3f, %.3f, %.3f", location.getX(), location.getY(), location.getZ());
    }
}
