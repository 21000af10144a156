/*
 * Pairs a double score with a long timestamp and defines equals and hashCode over both fields.
 * Equals uses canEqual so a subclass can refuse equality. The boolean from Intrinsics.c() is read
 * on each call and decides whether equals compares the fields.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

public class DoubleLongPair {
   private double score;
   private long timestamp;

   public boolean canEqual(Object other) {
      return other instanceof DoubleLongPair;
   }

   @Override
   public boolean equals(Object other) {
      boolean flagged = Intrinsics.c();
      if (!flagged) {
         if (other == this) {
            return true;
         }
      }

      if (!flagged) {
         if (!(other instanceof DoubleLongPair)) {
            return false;
         }
      }

      DoubleLongPair that = (DoubleLongPair)other;
      // canEqual is called on the other object, so a subclass that overrides it can reject
      // equality even when the fields match.
      int result = that.canEqual(this) ? 1 : 0;
      // With the flag set, only canEqual decides; otherwise both fields are compared.
      if (!flagged) {
         if (result == 0) {
            return false;
         }

         // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which agrees with
         // the doubleToLongBits value used in hashCode.
         result = Double.compare(this.getScore(), that.getScore());
         if (result != 0) {
            return false;
         }

         result = Long.compare(this.getTimestamp(), that.getTimestamp());
      }

      if (flagged) {
         return result != 0;
      }

      return result == 0;
   }

   @Override
   public int hashCode() {
      int prime = 59;
      int result = 1;
      long bits = Double.doubleToLongBits(this.getScore());
      // Each 64-bit value is folded to 32 bits by XOR-ing its high half into its low half, then
      // combined with the prime 59, starting from 1.
      result = result * prime + (int)(bits >>> 32 ^ bits);
      bits = this.getTimestamp();
      return result * prime + (int)(bits ^ bits >>> 32);
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public static double scoreOf(DoubleLongPair pair) {
      return pair.score;
   }

   public double getScore() {
      return this.score;
   }

   public static long timestampOf(DoubleLongPair pair) {
      return pair.timestamp;
   }

   public DoubleLongPair(double score, long timestamp) {
      this.score = score;
      this.timestamp = timestamp;
   }
}
