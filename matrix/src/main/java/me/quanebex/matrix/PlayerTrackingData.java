/*
 * Mutable per-player record of movement, combat and timing state, read and written directly
 * through public fields. Numbers start at zero, booleans false and lastLocation null until set.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerTrackingData {
    public long lastDamageTime;
    public long lastTeleportTime;
    public boolean flying;
    public long lastBlockTime;
    public int violationCount;
    public long lastMoveTime;
    public int hitCount;
    public int groundTicks;
    public double speed;
    public long lastVelocityTime;
    public boolean onGround = false;
    public long lastAttackTime;
    public int airTicks;
    public double fallDistance;
    public Location lastLocation;
    public boolean inWater = false;
    public int jumpTicks;
    public boolean sprinting = false;
}
