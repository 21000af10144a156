/*
 * Tracks a per-player fall-speed estimate that closely spaced movement packets push up and server
 * position packets and teleports push down. When the guard registry returns null, checkPacket
 * forwards each movement packet to simulateFall and returns false. simulateFall compares the time
 * since its previous call with a 50-unit tick, and the value is floored at -25. When guards are
 * returned, checkPacket only reports whether the packet is movement.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.event.player.PlayerTeleportEvent;

public class FlightCheck extends Guard {
   /**
    * Starts at -25, the same floor simulateFall clamps to.
    */
   private double fallSpeed = -25.0D;
   private long lastUpdateTime;

   public double getFallSpeed() {
      return this.fallSpeed;
   }

   public FlightCheck(PlayerPose pose) {
      super(pose);
      this.lastUpdateTime = Clock.now();
      this.setType(GuardRegistry.FLIGHT);
   }

   @Override
   public boolean onPositionPacket(PacketType type, PacketContainer packet) {
      if(type == PacketType.Play.Server.POSITION) {
         // A server position correction lowers the estimate by 2, as a teleport does.
         this.fallSpeed -= 2.0D;
      }

      return false;
   }

   @Override
   public boolean checkPacket(PacketType type, PacketContainer packet) {
      Guard[] guards = GuardRegistry.getGuards();
      boolean movement = PacketFilter.isMovement(type);
      if(guards != null) {
         return movement;
      }
      if(movement) {
         this.simulateFall(type);
      }

      return false;
   }

   @Override
   public void onTeleport(PlayerTeleportEvent playerTeleportEvent) {
      this.fallSpeed -= 2.0D;
   }

   private void simulateFall(PacketType type) {
      long now = Clock.now();
      long elapsed = Math.abs(now - this.lastUpdateTime);
      Guard[] guards = GuardRegistry.getGuards();
      this.lastUpdateTime = now;
      if(guards != null) {
         // With guards returned, a gap under 51 resets the value to the floor and nothing
         // accumulates.
         if(elapsed < 51L) {
            this.fallSpeed = -25.0D;
         }
         return;
      }

      // Long gaps between flying packets count as a single tick
      if(type == PacketType.Play.Client.FLYING && elapsed > 55L) {
         elapsed = 50L;
      }

      // Adds (50 - elapsed)/50: a 50-unit gap adds 0, a 25-unit gap adds 0.5 and a 100-unit gap
      // subtracts 1.
      this.fallSpeed += (50.0D - (double)elapsed) / 50.0D;

      // After a gap above 51 these steps run in order. For example, 9.3 loses 0.5 to become 8.8,
      // then loses 0.1 to become 8.7. Values above 20 are halved last.
      if(elapsed > 51L) {
         if(this.fallSpeed < 0.0D) {
            this.fallSpeed += 0.02D;
         }

         if(this.fallSpeed > 9.0D) {
            this.fallSpeed -= 0.5D;
         }

         if(this.fallSpeed > 1.0D && this.fallSpeed < 9.0D) {
            this.fallSpeed -= 0.1D;
         }

         if(this.fallSpeed > 20.0D) {
            this.fallSpeed /= 2.0D;
         }
      }

      if(this.fallSpeed < -25.0D) {
         this.fallSpeed = -25.0D;
      }

   }
}
