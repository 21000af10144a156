// Stand-in for the Bukkit API (org.bukkit.WorldBorder); implemented by the stand-in server's CraftWorldBorder.
package org.bukkit;

public interface WorldBorder {
    Location getCenter();

    double getSize();
}
