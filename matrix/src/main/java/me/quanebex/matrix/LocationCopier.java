/*
 * Builds a new Location with the same world, coordinates, yaw and pitch, so coordinates set on the
 * copy leave the original unchanged.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class LocationCopier {
    public static Location copyLocation(final Location location) {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(),
                location.getPitch());
    }
}
