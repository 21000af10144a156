/*
 * Mutable per-player movement and combat state kept in public fields. Fields without an
 * initializer start at Java defaults (zero, false or null), and inLiquid, sneaking and flying are
 * set false explicitly.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class TrackingData {
   public boolean onGround;
   public double deltaY;
   public boolean inLiquid = false;
   public int airTicks;
   public boolean sneaking = false;
   public boolean flying = false;
   public long lastMoveTime;
   public long lastTeleportTime;
   public long lastAttackTime;
   public long lastVelocityTime;
   public long lastBlockTime;
   public int violationLevel;
   public double fallDistance;
   public int jumpCount;
   public Location lastLocation;
   public int swingCount;
   public long lastPacketTime;
   public int sprintTicks;

   public TrackingData() {
   }
}
