/*
 * Builds a new Location with the same world, coordinates, yaw and pitch as the given one.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class LocationUtil {
	
	public static Location copyLocation(final Location loc) {
		return new Location(loc.getWorld(), loc.getX(),loc.getY(),loc.getZ(), loc.getYaw(),loc.getPitch());
	}
	
}
