/*
 * Plain mutable record with no methods; callers read and write its public flags, counters,
 * timestamps and stats directly. Flags start false, numbers zero, and the location null.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerState {
    public boolean active = false;
    public boolean cancelled = false;
    public boolean locked = false;
    public boolean visible = false;
    public boolean ready = false;

    public int height;
    public int count;
    public int width;
    public int level;

    public long lastSeen;
    public long timestamp;
    public long startTime;
    public long endTime;
    public long cooldown;
    public long duration;

    public Location spawnLocation;
    public double health;
    public double speed;
    public int index;
}
