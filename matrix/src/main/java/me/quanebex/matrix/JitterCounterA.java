/*
 * Keeps one int that each call moves by a random amount under a private lock: jitterUp adds up to
 * 10 and then halves, jitterDown subtracts up to 10 and then doubles.
 */
package me.quanebex.matrix;

public class JitterCounterA {
   private int value = 0;
   private final Object lock = new Object();

   public void jitterUp() {
      synchronized(this.lock) {
         this.value = (int)((double)this.value + Math.random() * 10.0D);
         // Integer division truncates, e.g. 7 becomes 3.
         this.value /= 2;
      }
   }

   public void jitterDown() {
      synchronized(this.lock) {
         this.value = (int)((double)this.value - Math.random() * 10.0D);
         this.value *= 2;
      }
   }
}
