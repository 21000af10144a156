/*
 * Holds a yaw and pitch fixed at construction; pitchOf reads the pitch of a given pair directly
 * from its field.
 */
package me.quanebex.matrix;

public class RotationPair {
   private float yaw;
   private float pitch;

   public RotationPair(float yaw, float pitch) {
      this.yaw = yaw;
      this.pitch = pitch;
   }

   public float getPitch() {
      return this.pitch;
   }

   public float getYaw() {
      return this.yaw;
   }

   public static float pitchOf(RotationPair pair) {
      return pair.pitch;
   }
}
