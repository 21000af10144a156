/*
 * Mutable per-player record of movement, combat and timing values kept in public fields with no
 * logic; only climbing, flying and sneaking are set explicitly, the rest take Java defaults.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerState {
   public Location lastLocation;
   public double fallDistance;
   public boolean climbing = false;
   public long lastDamageTime;
   public long lastAttackTime;
   public long lastSwingTime;
   public long lastMoveTime;
   public int groundTicks;
   public double velocityY;
   public long lastBlockTime;
   public int violationCount;
   public long lastPacketTime;
   public int speedTicks;
   public int jumpTicks;
   public boolean inVehicle;
   public boolean flying = false;
   public int airTicks;
   public boolean sneaking = false;

   public PlayerState() {
      super();
   }
}
