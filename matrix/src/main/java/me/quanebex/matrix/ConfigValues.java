/*
 * Mutable holder of public tuning and timing fields with no behaviour of its own. Only enabled,
 * active and locked are set explicitly, to false; the rest keep Java defaults, so spawnLocation
 * starts null.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class ConfigValues {
    public long duration;
    public int radius;
    public boolean visible;
    public int level;
    public double distance;
    public double speed;
    public boolean enabled = false;
    public long startTime;
    public long expiryTime;
    public int priority;
    public int count;
    public long lastUsed;
    public boolean ready;
    public Location spawnLocation;
    public boolean active = false;
    public int maxLevel;
    public boolean locked = false;
    public long timestamp;
    public long cooldownTicks;
}
