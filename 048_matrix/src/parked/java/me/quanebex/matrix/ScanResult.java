/*
 * Read-only result holding an enabled switch, a list of names and a count, plus a static helper
 * that XORs each character with one of two keys.
 */
package me.quanebex.matrix;

import java.util.List;

public class ScanResult {
   private boolean enabled;
   private List<String> names;
   private int count;

   public int getCount() {
      return this.count;
   }

   public List<String> getNames() {
      return this.names;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public ScanResult(boolean enabled, List<String> names, int count) {
      this.enabled = enabled;
      this.names = names;
      this.count = count;
   }

   // XORs the characters from the end with two alternating keys
   public static String xorString(String input) {
      int evenKey = 2 << 3 ^ 4;
      int oddKey = 5 << 3 ^ 3;
      char[] chars = new char[input.length()];
      int index = input.length() - 1;

      // Positions with the same parity as the last index take oddKey and the others take evenKey;
      // for a 3-character input, indices 2 and 0 use oddKey and index 1 uses evenKey. An empty
      // input returns an empty string.
      while(index >= 0) {
         chars[index] = (char)(input.charAt(index) ^ oddKey);
         index--;
         if (index < 0) {
            break;
         }

         chars[index] = (char)(input.charAt(index) ^ evenKey);
         index--;
      }

      return new String(chars);
   }
}
