package me.quanebex.matrix;

import org.bukkit.Location;

/**
 * Mutable per-player state kept in public fields.
 */
public class PlayerState {
    // Combat data
    public int kills = 0;
    public int deaths = 0;
    public long lastDamageTime = 0;

    // Movement tracking
    public long lastMoveTime = 0;
    public double speed = 0;

    // Combat mechanics
    public int combo = 0;

    public boolean flying = false;
    public boolean frozen = false;
    public boolean muted = false;
    public boolean vanished = false;

    // Cooldowns
    public long cooldownEnd = 0;
    public long homeTime = 0;

    // Player data
    public Location homeLocation;
    public int xpLevel = 0;
    public double balance = 0;
    public boolean godMode = false;

    // Mining stats
    public int blocksMined = 0;

    // Session data
    public long joinTime = 0;
    public long lastSeenTime = 0;
}
