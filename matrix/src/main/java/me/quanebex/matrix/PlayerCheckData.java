/*
 * Mutable per-player record of movement, ground, velocity and attack timing state, exposed as
 * public fields for direct reads and writes. The constructor sets three flags to false; every
 * other field keeps the Java default of 0 or null until a caller writes it.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PlayerCheckData {
   public double speed;
   public int ticks;
   public int lastMoveCount;
   public boolean checkedFlag;
   public Location lastLocation;
   public int violations;
   public long lastTimeMillis;
   public int airTicks;
   public int groundTicks;
   public long lastGroundTime;
   public boolean inWeb;
   public boolean inWater;
   public boolean wasOnGround;
   public long lastJumpTime;
   public long lastMoveTime;
   public long lastVelocityTime;
   public double averageSpeed;
   public long lastAttackTime;

   public PlayerCheckData() {
      this.checkedFlag = false;
      this.inWater = false;
      this.wasOnGround = false;
   }
}
