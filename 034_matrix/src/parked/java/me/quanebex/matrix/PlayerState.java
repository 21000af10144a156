/*
 * Mutable per-player record of location, timestamps, air and fall counters and movement flags;
 * every field is public and unsynchronized, and the class has no behavior.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerState {
    public Location location;

    public long endTime;
    public long startTime;

    public long lastMove;
    public long lastDamage;
    public long lastAttack;
    public long lastHit;
    public int lastAction;

    public int airTicks;
    public int jumpCount;
    public boolean invulnerable = false;

    public int fallTicks;
    public double fallDistance;

    public boolean onGround = false;
    public boolean flying = false;
    public boolean sprinting = false;
    public boolean sneaking;

    public int dropCount;

    public double speed;
}
