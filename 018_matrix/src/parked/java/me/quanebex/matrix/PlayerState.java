/*
 * Groups per-player tracking values as public mutable fields with no logic, read and written
 * directly by callers.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerState {

	/**
	 * Null until assigned; every other field starts at zero or false.
	 */
	public Location lastLocation;
	public long lastMoveTime;
	public long lastDamageTime;
	public long lastAttackTime;
	public long lastTeleportTime;
	public boolean onGround = false;
	public boolean frozen;
	public boolean flying = false;
	public boolean sneaking = false;
	public int violations;
	public int warnings;
	public int jumpCount;
	public long timestamp;
	public long startTime;
	public int slotIndex;
	public int hitCount;
	public double speed;
	public double distance;
	public boolean enabled = false;

}
