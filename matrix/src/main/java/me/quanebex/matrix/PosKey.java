/*
 * Value key made of an x and z position plus a time, with getters generated by Lombok. Equality
 * and hashing both cover all three fields, so equal keys hash alike in maps and sets.
 */
package me.quanebex.matrix;

import lombok.Getter;

@Getter
public class PosKey {
   private double x;
   private double z;
   private long time;

   public PosKey(double x, double z, long time) {
      this.x = x;
      this.z = z;
      this.time = time;
   }

   /**
    * equals asks the other object to accept this one as well, which keeps equality symmetric if a
    * subclass narrows canEqual.
    */
   public boolean canEqual(Object other) {
      return other instanceof PosKey;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      }
      if (!(o instanceof PosKey)) {
         return false;
      }
      PosKey other = (PosKey) o;
      if (!other.canEqual(this)) {
         return false;
      }
      // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
      if (Double.compare(this.getX(), other.getX()) != 0) {
         return false;
      }
      if (Double.compare(this.getZ(), other.getZ()) != 0) {
         return false;
      }
      return this.getTime() == other.getTime();
   }

   @Override
   public int hashCode() {
      int result = 1;
      long xBits = Double.doubleToLongBits(this.getX());
      // Each field is folded from 64 bits to 32 by XORing its high half into its low half, then
      // mixed in with a factor of 59, starting from 1.
      result = result * 59 + (int) (xBits >>> 32 ^ xBits);
      long zBits = Double.doubleToLongBits(this.getZ());
      result = result * 59 + (int) (zBits >>> 32 ^ zBits);
      long timeValue = this.getTime();
      result = result * 59 + (int) (timeValue >>> 32 ^ timeValue);
      return result;
   }
}
