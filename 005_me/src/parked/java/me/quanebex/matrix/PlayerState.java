/*
 * Mutable holder of per-player movement, combat, ground and status fields, all public. Fields not
 * set explicitly start at Java defaults, and frozen, invulnerable, riding and sneaking start
 * false.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerState {
    public boolean teleported;
    public long lastMoveTime;
    public long lastMoveTelemetryTime;
    public long lastAttackTime;
    public int hits;
    public Location location;
    public double fallDistance;
    public double motion;
    public long lastJoin;
    public long lastGround;
    public long lastTeleport;
    public int gameMode;
    public boolean frozen = false;
    public int jumps;
    public boolean invulnerable = false;
    public boolean riding = false;
    public int groundTicks;
    public boolean sneaking = false;
    public int airTicks;
}
