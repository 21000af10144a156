/*
 * Per-player state held in public mutable fields that checks read and write directly; MoveCheck
 * consumes pendingMoveCheck and sets movedThisTick, and lastLocation starts null.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerData {
	public double lastDeltaY;
	public double speed;
	public int ticks;
	public int airTicks;

	public int violationLevel;
	public boolean onGround = false;
	public boolean movedThisTick = false;
	public boolean pendingMoveCheck = false;
	public boolean flagged;

	public long lastMoveTime;
	public long lastFlyTime;
	public long lastAttackTime;
	public long lastJumpTime;
	public long lastDamageTime;
	public long lastHitTime;

	public int jumpCount;
	public int vehicleTicks;

	public Location lastLocation;
}
