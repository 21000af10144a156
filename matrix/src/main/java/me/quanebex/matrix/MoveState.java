/*
 * Plain holder of mutable movement and attack tracking values with no logic of its own; every
 * field is public, and only enabled, bypassed and sneaking get explicit starting values.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class MoveState {
	public boolean enabled = false;
	public long lastFlagTime;
	public long lastMoveTime;
	public int buffer;
	public double distance;
	public Location lastLocation;
	public double speed;
	public boolean onGround;
	public long lastUpdate;
	public int airTicks;
	public int fallTicks;
	public int violations;
	public boolean bypassed = false;
	public boolean sneaking = false;
	public int hitCount;
	public long lastAttackTime;
	public long lastSwingTime;
	public long lastTeleportTime;
}
