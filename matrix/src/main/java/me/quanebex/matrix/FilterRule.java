/*
 * Holds a filter rule's allowed flag, word list and maximum count, all fixed by the constructor
 * with no setters, plus a static character XOR helper.
 */
package me.quanebex.matrix;

import java.util.List;

public class FilterRule {
   private boolean allowed;
   private List<String> words;
   private int maxCount;

   public int getMaxCount() {
      return this.maxCount;
   }

   public List<String> getWords() {
      return this.words;
   }

   // XORs the characters from the end, alternating between two keys.
   public static String xorChars(String input) {
      int length = input.length();
      char[] chars = new char[length];
      int secondKey = 2 << 3 ^ (2 ^ 5);
      int index = length - 1;
      int firstKey = 1 << 3 ^ 2;

      // Keys alternate from the end, e.g. length 3 gives firstKey at 2 and 0 and secondKey at 1;
      // the inner break stops the loop on odd lengths.
      while (index >= 0) {
         chars[index] = (char) (input.charAt(index) ^ firstKey);
         index--;
         if (index < 0) {
            break;
         }

         chars[index] = (char) (input.charAt(index) ^ secondKey);
         index--;
      }

      return new String(chars);
   }

   public FilterRule(boolean allowed, List<String> words, int maxCount) {
      super();
      this.allowed = allowed;
      this.words = words;
      this.maxCount = maxCount;
   }

   public boolean isAllowed() {
      return this.allowed;
   }
}
