/*
 * Holds mutable per-player movement, combat and timing state as public fields, with no logic of
 * its own. Until callers assign them, the booleans are false, the numeric fields are zero, and
 * lastLocation and history are null.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.compatibility.WeakProtection;

import org.bukkit.Location;

@WeakProtection
public class PlayerData2 {
	public boolean teleporting = false;
	public boolean flying = false;
	public int originY;
	public int airTicks;
	public int violations;
	public Location lastLocation;
	public int rollbacks;
	public int ticks;

	public boolean elytra = false;
	
	public long lastBlockTime;
	public long lastMoveTime;
    public long lastFlyTime;
    public long lastAttackTime;
    public long lastVelocityTime;
    public long lastJumpTime;
    public long lastDamageTime;
	public boolean sprinting = false;
	public boolean sneaking = false;
	public boolean inWater;
	public boolean swimming = false;
	public double distance;
	public double speed;

    public PlayerHistory history;
}
