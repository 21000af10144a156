/*
 * Mutable per-player movement and combat fields with public access and no logic; booleans start
 * false, numbers zero and lastLocation null until callers set them.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerState {
    public long lastMoveTime, lastAttackTime, lastFlyTime;
    public boolean flying, onGround = false, exempt = false;
    public int airTicks, groundTicks;
    public long lastTeleport;
    public long lastJump;
    public int velocityTicks;
    public Location lastLocation;

    public boolean sneaking = false;

    public int hitCount;

    public double fallDistance;

    public int jumpTicks;

    public boolean inWater = false;

    public long lastDamage;

    public double speed;
}
