/*
 * Wraps a BiFunction and reuses its last result, recomputing after a set number of served calls,
 * but only while the global Flags value is nonzero. It also holds a demo loop and a flag-driven
 * character decoder.
 */
package me.quanebex.matrix;

import java.util.function.BiFunction;

import matrix.Flags;

public class CachingBiFunction<T, U, R> {
   private BiFunction<T, U, R> function;
   private int refreshInterval;
   /**
    * Null means nothing is cached yet, so a function that returns null is called again on the next
    * compute.
    */
   private R cachedResult = null;
   private int callCount = 0;

   public CachingBiFunction(BiFunction<T, U, R> function, int refreshInterval) {
      this.function = function;
      this.refreshInterval = refreshInterval;
   }

   public R compute(T first, U second) {
      boolean active = Flags.getFlags() != 0;
      if (active) {
         if (this.cachedResult == null) {
            this.cachedResult = this.function.apply(first, second);
            return this.cachedResult;
         }

         // Recompute once the cached value has been served refreshInterval times.
         if (this.callCount++ >= this.refreshInterval) {
            // With refreshInterval 2, calls 2 and 3 serve the cache (callCount 0, then 1, before
            // the increment), and call 4 finds 2 >= 2, so the function runs on calls 1, 4, 7 and
            // so on.
            R result = this.function.apply(first, second);
            this.cachedResult = result;
            this.callCount = 0;
         }

         return this.cachedResult;
      }

      // With the flag off the instance itself is returned.
      return (R)this;
   }

   public static void main(String[] args) {
      // Runs forever, computing 1 + 2 every half second and discarding the result.
      CachingBiFunction<Integer, Integer, Double> cache = new CachingBiFunction<>((left, right) -> (double)(left + right), 2);

      while(true) {
         cache.compute(1, 2);

         try {
            Thread.sleep(500L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   // XOR-decodes from the last character backwards; with the flag off every character uses the first key.
   public static String decryptString(String s) {
      boolean active = Flags.getFlags() != 0;
      int length = s.length();
      char[] chars = new char[length];
      int secondKey = 18;
      int index = length - 1;
      int firstKey = 102;

      outer:
      while(true) {
         do {
            if (index < 0) {
               break outer;
            }

            int current = index--;
            // With the flag on, each outer pass sets one character with the first key and the next
            // lower one with the second key, so keys alternate starting from the last character.
            chars[current] = (char)(s.charAt(current) ^ firstKey);
         } while(!active);

         if (index < 0) {
            break;
         }

         int current = index--;
         chars[current] = (char)(s.charAt(current) ^ secondKey);
      }

      return new String(chars);
   }
}
