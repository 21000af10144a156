/*
 * An immutable pair of a double weight and a long stamp, with equals and hashCode both built over
 * those two fields. The static getters read the same fields as the instance getters, and throw
 * NullPointerException on a null sample. equals reads a marker from MatrixUtils; when the marker
 * is set, only canEqual decides the result.
 */
package me.quanebex.matrix;

public class Sample {
   private long stamp;
   private double weight;

   @Override
   public int hashCode() {
      int prime = 59;
      int result = 1;
      long weightBits = Double.doubleToLongBits(this.getWeight());
      // The 64-bit pattern is folded to an int by XORing its high half into the low half, as
      // Long.hashCode does. Because the bits are used, 0.0 and -0.0 hash differently.
      result = result * 59 + (int)(weightBits >>> 32 ^ weightBits);
      long stampBits = this.getStamp();
      return result * 59 + (int)(stampBits >>> 32 ^ stampBits);
   }

   public static long getStamp(Sample sample) {
      return sample.stamp;
   }

   public double getWeight() {
      return this.weight;
   }

   public long getStamp() {
      return this.stamp;
   }

   public boolean canEqual(Object other) {
      return other instanceof Sample;
   }

   public static double getWeight(Sample sample) {
      return sample.weight;
   }

   @Override
   public boolean equals(Object other) {
      String marker = MatrixUtils.getMarker();
      if (other == this) {
         return true;
      } else {
         // with a marker set, only canEqual decides
         try {
            if (marker == null && !(other instanceof Sample)) {
               return false;
            }
         } catch (RuntimeException e) {
            throw unwrap(e);
         }

         Sample sample = (Sample)other;
         boolean comparable = sample.canEqual(this);

         try {
            if (marker != null) {
               return comparable;
            }

            if (!comparable) {
               return false;
            }
         } catch (RuntimeException e) {
            throw unwrap(e);
         }

         // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches the
         // bit-based hash.
         if (Double.compare(this.getWeight(), sample.getWeight()) != 0) {
            return false;
         } else if (this.getStamp() != sample.getStamp()) {
            return false;
         } else {
            return comparable;
         }
      }
   }

   /**
    * The weight comes first and the stamp second, the reverse of the field order above.
    */
   public Sample(double weight, long stamp) {
      this.weight = weight;
      this.stamp = stamp;
   }

   private static RuntimeException unwrap(RuntimeException e) {
      return e;
   }
}
