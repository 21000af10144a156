/*
 * Holds a label and a short code, set through writeName and writeShort and returned unchanged by
 * getLabel and getLevel; until written they are null and zero.
 */
package me.quanebex.matrix;

public class EncodedRecord extends HeaderedMessage implements LabeledRecord {
   private String label;
   private short code;

   @Override
   public void writeShort(short code) {
      this.code = code;
   }

   @Override
   public short getLevel() {
      return this.code;
   }

   @Override
   public void writeName(String label) {
      this.label = label;
   }

   // XORs the characters from the last one backwards, alternating between two keys.
   public static String xorTransform(String s) {
      char[] chars = new char[s.length()];
      // The keys are 44 and 69, so the last character is XORed with 69, the one before it with 44,
      // and so on; applying the method twice returns the input.
      int secondKey = 5 << 3 ^ 4;
      int firstKey = 4 << 4 ^ 5;
      int index = s.length() - 1;

      while(index >= 0) {
         chars[index] = (char)(s.charAt(index--) ^ firstKey);
         if (index < 0) {
            break;
         }

         chars[index] = (char)(s.charAt(index--) ^ secondKey);
      }

      return new String(chars);
   }

   @Override
   public String getLabel() {
      return this.label;
   }
}
