/*
 * Holds one public enabled flag, which starts false, next to a static XOR string decoder.
 */
package me.quanebex.matrix;

public class FlagHolder {
   public boolean enabled = false;

   /**
    * Working backwards, the last character and every second one before it are XORed with 108, and
    * the others with 13. For "abc", indices 2 and 0 use 108 and index 1 uses 13. An empty input
    * returns an empty string, and a null input throws NullPointerException.
    */
   public static String decryptString(String encoded) {
      byte unusedKey = 77;
      String source = encoded;
      char[] decoded = new char[source.length()];
      byte oddKey = 13;
      byte evenKey = 108;
      int index = source.length() - 1;

      // XOR-decodes from the last character backwards, alternating between two keys
      while(true) {
         try {
            if (index < 0) {
               break;
            }

            int position = index--;
            char current = source.charAt(position);
            decoded[position] = (char)(current ^ evenKey);
            if (index < 0) {
               break;
            }
         } catch (RuntimeException e) {
            throw unwrap(e);
         }

         try {
            int position = index--;
            decoded[position] = (char)(source.charAt(position) ^ oddKey);
         } catch (RuntimeException e) {
            throw unwrap(e);
         }
      }

      return String.valueOf(decoded);
   }

   /**
    * Identity helper, so each catch rethrows the original exception.
    */
   private static RuntimeException unwrap(RuntimeException e) {
      return e;
   }
}
