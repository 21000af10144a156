package me.quanebex.matrix;

public class StringDecryptor {

   public boolean enabled = false;

   /**
    * Null input throws at length(); empty input returns an empty string.
    */
   public static String decryptString(String input) {
      String guardToken = MatrixUtils.getMarker();
      // computed but never used
      int unusedKey = 4 << 4 ^ 5 << 1;
      int length = input.length();
      char[] chars = new char[length];
      int secondaryKey = 5 << 4 ^ 2 << 1;
      int primaryKey = (3 ^ 5) << 4 ^ 3 << 1;
      int index = length - 1;

      // Walks the string from the end. With a non-null guard token every character
      // uses the primary key; otherwise the two keys alternate.
      while(index >= 0) {
         chars[index] = (char)(input.charAt(index) ^ primaryKey);
         --index;
         if(guardToken != null) {
            continue;
         }

         // Stops the secondary-key write from reaching index -1 when the primary-key step consumed
         // index 0.
         if(index < 0) {
            break;
         }

         chars[index] = (char)(input.charAt(index) ^ secondaryKey);
         --index;
      }

      // Running the result through again restores the input while the guard token is unchanged.
      return new String(chars);
   }
}
