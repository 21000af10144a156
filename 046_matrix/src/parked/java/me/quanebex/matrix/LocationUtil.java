/*
 * Builds a new Location with the same world, coordinates, yaw and pitch, so editing the copy
 * leaves the source unchanged.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class LocationUtil {
   public static Location copyLocation(Location location) {
      return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
   }
}
