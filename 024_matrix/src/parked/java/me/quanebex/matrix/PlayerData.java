/*
 * Holds mutable per-player state as public fields with no logic: time stamps, tick counters, a
 * violation count, flags and the last known location. Every field starts at its Java default.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerData {
   public long lastMoveTime;
   public long joinTime;
   public int groundTicks;
   public int flyTicks;
   public int violations;
   public boolean onGround;
   public boolean flagged = false;
   public long lastFlagTime;
   public int ping;
   public double speed;
   public Location lastLocation;
   public boolean hasTeleported = false;
   public long lastTeleportTime;
   public long lastSwingTime;
   public long lastAttackTime;
   public double lastDistance;
   public int tickCounter;
   public boolean cancelled = false;
}
