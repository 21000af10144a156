/*
 * Holds per-player movement and combat tracking state in public fields that other code reads and
 * writes directly: timestamps, tick and click counters, ground and fall data, and a violation
 * level.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class MovementData {
    public boolean frozen = false;
    public Location lastLocation;
    public int airTicks;
    public long lastTeleportTime;
    public boolean onGround;
    public long lastAttackTime;
    public int jumpCount;
    public long lastSwingTime;
    public long lastMoveTime;
    public long lastDamageTime;
    public int clicks;
    public boolean flagged;
    public long lastJumpTime;
    public boolean teleported;
    public double lastY;
    public double fallDistance;
    public int violationLevel;
    public int waterTicks;

    {
        // These lines restate the defaults, and every other field also starts at zero, false or
        // null until something sets it.
        teleported = false;
        flagged = false;
    }
}
