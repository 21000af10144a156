/*
 * Plain mutable record of counters, timestamps, a last position and flags; every field is public
 * and read or written directly by callers, and nothing here computes a value.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class TrackingData {
	public int violations;
	
	public double lastX;
	
	public Location lastLocation;
	
	public int pingSamples;
	
	public double lastSpeed;
	
	public boolean sprinting;
	
	public boolean flying = false;
	
	public boolean active;
	
	public int level;
	
	public long movedTime;
	
	public int yawChanges;
	
	public long lastCheckTime;
	
	public int sequence;
	
	public boolean dirty;
	
	public long startTime;
	
	public long lastTime;
	
	public long updateTime;
	
	public long lastBlockTime;
	
	public TrackingData() {
		active = false;
		sprinting = false;
	}
}
