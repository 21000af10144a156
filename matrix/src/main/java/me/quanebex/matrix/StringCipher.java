/*
 * Two stateless static character transforms: one raises each character's code by five, the other
 * XORs characters from the end with two alternating keys.
 */
package me.quanebex.matrix;

public class StringCipher {
   // Shifts every character up by five.
   public static String shiftChars(String input) {
      String token = CheckType.controlToken();
      StringBuilder builder = new StringBuilder();

      for (char c : input.toCharArray()) {
         builder.append((char) (c + 5));
         if (token == null) {
            break;
         }
      }

      return builder.toString();
   }

   // XORs the characters from the end, alternating between two keys.
   public static String xorChars(String input) {
      int length = input.length();
      char[] chars = new char[length];
      int secondKey = 2 << 3 ^ (3 ^ 5);
      int index = length - 1;
      int firstKey = (3 ^ 5) << 3 ^ 5;

      while (index >= 0) {
         chars[index] = (char) (input.charAt(index) ^ firstKey);
         index--;
         // On odd lengths the loop ends after a firstKey step, e.g. length 3 uses firstKey at 2
         // and 0 and secondKey at 1.
         if (index < 0) {
            break;
         }

         chars[index] = (char) (input.charAt(index) ^ secondKey);
         index--;
      }

      return new String(chars);
   }
}
