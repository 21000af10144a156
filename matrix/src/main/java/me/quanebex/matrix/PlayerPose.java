/*
 * Holds a yaw, pitch, x and z, and scores how far apart two of them are.
 */
package me.quanebex.matrix;

public class PlayerPose {
   private double x;
   private double z;
   private double pitch;
   private double yaw;

   /**
    * Averages four differences, each divided by 180; x compares absolute values, so -5 and 5
    * match. For example, yaw 90 vs 0 with the rest equal gives 0.5 / 4 = 0.125.
    */
   public double distanceTo(PlayerPose other) {
      return (Math.abs(this.yaw - other.yaw) / 180.0D + Math.abs(this.pitch - other.pitch) / 180.0D + Math.abs(Math.abs(this.x) - Math.abs(other.x)) / 180.0D + Math.abs(this.z - other.z) / 180.0D) / 4.0D;
   }

   public double getYaw() {
      return this.yaw;
   }

   /**
    * Arguments come as yaw, pitch, x, z, not in field order.
    */
   public PlayerPose(double yaw, double pitch, double x, double z) {
      this.yaw = yaw;
      this.pitch = pitch;
      this.x = x;
      this.z = z;
   }

   public double getZ() {
      return this.z;
   }

   public double getPitch() {
      return this.pitch;
   }

   public double getX() {
      return this.x;
   }
}
