/*
 * Mutable per-player movement and combat state held in public fields, read and written directly by
 * whoever holds an instance, with unset fields at zero, false or null.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerData2 {

    public PlayerData2() {
        inWater = false;
    }

    public Location lastLocation;
    public int airTicks;
    public int groundTicks;
    public int fallTicks;
    public boolean inWater = false;
    public boolean inLava;
    public boolean sprinting = false;
    public boolean onGround;
    public long lastAttackTime;
    public long lastTeleportTime;
    public long lastBlockTime;
    public long lastDamageTime;
    public int jumpCount;
    public long lastFlyTime;
    public long lastMoveTime;
    public int hitCount;
    public double distance;
    public double lastSpeed;

}
