/*
 * Mutable per-player movement record whose public fields checks read and write directly, as
 * MoveCheck does with moving and inAir. The constructor sets moving and flagged to false; the
 * numeric fields start at zero and lastLocation at null until code assigns them.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class MovementState {
    public boolean flagged;
    public Location lastLocation;
    public long lastMoveTime;
    public long lastCheckTime;
    public int violations;
    public boolean exempt;
    public long startTime;
    public double speed;
    public long lastGroundTime;
    public boolean moving;
    public long lastHitTime;
    public long lastJumpTime;
    public int tickCount;
    public double fallDistance;
    public int sampleCount;
    public int jumpCount;
    public boolean inAir = false;
    public int level;

    public MovementState() {
        this.moving = false;
        this.flagged = false;
    }
}
