package me.quanebex.matrix;

import org.bukkit.Bukkit;

/**
 * Tells which server internals the plug-in runs on.
 */
public class VersionDetector {

    /**
     * The version of the server's internals, as the package of its CraftBukkit classes names it
     * (for example v1_12_R1).
     */
    public static String getNmsVersion() {
        String name = Bukkit.getServer().getClass().getPackage().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
