/*
 * Mutable per-player state shared by the checks as public fields; PacketIntervalCheck writes
 * averageDeviation, and the booleans start false.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerCheckData {
    public double averageDeviation;
    public int ping;
    public long lastCheckTime;
    public boolean flying = false;
    public boolean exempt = false;
    public long lastAttackTime;
    public long lastMoveTime;
    public long lastTeleportTime;
    public int moveCount;
    public boolean onGround = false;
    public long lastGroundTime;
    public int airTicks;
    public double horizontalSpeed;
    public int verticalCount;
    public boolean inWater;
    public int violationLevel;
    public Location lastLocation;
    public long lastVelocityTime;
}
