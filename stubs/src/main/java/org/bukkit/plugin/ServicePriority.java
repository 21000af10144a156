// Stand-in for the Bukkit API (org.bukkit.plugin.ServicePriority).
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
