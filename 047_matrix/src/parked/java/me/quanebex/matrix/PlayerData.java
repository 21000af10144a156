/*
 * Plain mutable holder of per-player values with public fields. The fields dirty, frozen and
 * locked start false explicitly, and the others take the Java defaults of zero, false or null.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerData {
    public int level;
    public Location location;
    public double distance;
    public int score;
    public double speed;
    public boolean dirty = false;
    public long lastAction;
    public long lastSeen;
    public boolean active;
    public boolean frozen = false;
    public boolean locked = false;
    public long cooldownEnd;
    public int slot;
    public long endTime;
    public long startTime;
    public int count;
    public int index;
    public long expiry;
}
