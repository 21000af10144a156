/*
 * Plain mutable movement state: counters, distances, flags and long timestamps. All fields are
 * public and there are no methods, so callers read and write the fields directly. Every field
 * starts at its Java default.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class MovementData {
    public double speed;
    public boolean inWater = false;
    public int airTicks;
    public double fallDistance;
    public boolean flying = false;
    public Location lastLocation;
    public int jumpCount;
    public int ticks;
    public int violationCount;
    public boolean sprinting = false;
    public int fallTicks;
    public boolean swimming;
    public long lastGroundTime;
    public long lastTeleportTime;
    public long lastAttackTime;
    public long lastSneakTime;
    public long lastMoveTime;
    public long lastVelocityTime;
}
