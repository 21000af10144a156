/*
 * Stores a text value and a short number, written through setHost and setPort and read back
 * through getText and getNumber. decode is a standalone static helper that shares no state with
 * them.
 */
package me.quanebex.matrix;

public class LabelEntry extends MemoryConfigStore implements ConfigSink {
   private String label;
   private short level;

   @Override
   public String getText() {
      return this.label;
   }

   @Override
   public short getNumber() {
      return this.level;
   }

   @Override
   public void setHost(String label) {
      this.label = label;
   }

   @Override
   public void setPort(short level) {
      this.level = level;
   }

   /**
    * XOR is its own inverse, and for a given length each index always gets the same key, so
    * decoding an output again returns the input. An empty input gives an empty string.
    */
   public static String decode(String encoded) {
      int length = encoded.length();
      char[] chars = new char[length];
      int secondKey = 4 << 4 ^ 3 << 1;
      int firstKey = (2 ^ 5) << 4 ^ (3 ^ 5) << 1;
      int index = length - 1;

      // XOR from the last character backwards, alternating the two keys
      while(index >= 0) {
         chars[index] = (char)(encoded.charAt(index) ^ firstKey);
         --index;
         if (index < 0) {
            break;
         }

         chars[index] = (char)(encoded.charAt(index) ^ secondKey);
         --index;
      }

      return new String(chars);
   }
}
