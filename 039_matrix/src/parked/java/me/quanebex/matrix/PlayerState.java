/*
 * Mutable per-player record of flags, counters, timings and a location, held in public fields with
 * no methods.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerState {
    public boolean enabled,ready=false,locked,paused;
    public int level, count, maxCount, minCount, index;
    public double ratio, speed;
    public Location location;
    public long startTime, totalTime, lastTime, endTime, totalCount, lastCount;
    public boolean muted;
}
