/*
 * Immutable pair of yaw and pitch angles set once by the constructor; the static pitchOf returns
 * the same value as getPitch.
 */
package me.quanebex.matrix;

public class Rotation {
   private float yaw;
   private float pitch;

   public static float pitchOf(Rotation rotation) {
      return rotation.pitch;
   }

   public float getPitch() {
      return this.pitch;
   }

   public float getYaw() {
      return this.yaw;
   }

   public Rotation(float yaw, float pitch) {
      this.yaw = yaw;
      this.pitch = pitch;
   }
}
