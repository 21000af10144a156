/*
 * Pairs a static character-XOR routine with a small immutable holder of an enabled flag, a list of
 * names and a level.
 */
package me.quanebex.matrix;

import java.util.List;

public class StringDecoder2 {
   private boolean enabled;
   private List<String> names;
   private int level;

   /**
    * Returns a string of the same length in which each char is XORed with key3 or key2 by its
    * distance from the end. The last char uses key3, the one before it key2, and so on.
    */
   public static String xorDecode(String hex) {
      int key1 = 3 ^ (4 << 3);
      int key2 = 3 ^ (5 << 4);
      int key3 = 5 ^ (5 << 4);
      int length = hex.length();
      char[] transformed = new char[length];

      // Walk from the end, alternating between the two keys.
      int idx = length - 1;
      while (idx >= 0) {
         transformed[idx] = (char)(hex.charAt(idx) ^ key3);
         --idx;
         // For a length of 3, indices 2 and 0 use key3 and index 1 uses key2; this check ends the
         // loop when the length is odd.
         if (idx < 0) {
            break;
         }
         transformed[idx] = (char)(hex.charAt(idx) ^ key2);
         --idx;
      }

      String result = new String(transformed);
      return result;
   }
   public boolean isEnabled() {
      return this.enabled;
   }

   public List<String> getNames() {
      return this.names;
   }

   public int getLevel() {
      return this.level;
   }

   public StringDecoder2(boolean enabled, List<String> names, int level) {
      this.enabled = enabled;
      this.names = names;
      this.level = level;
   }
}
