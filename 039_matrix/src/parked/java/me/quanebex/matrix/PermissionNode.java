/*
 * A permission key wrapping one non-null string. It matches input by removing text that one
 * pattern finds, splitting what is left with a second pattern, and succeeding when any piece
 * equals the key exactly. Both patterns are compiled once, from strings run through xorDecode,
 * when the class loads. equals, hashCode and copy all work from the stored value, so a copy is
 * equal to its source and hashes the same.
 */
package me.quanebex.matrix;

import java.util.regex.Pattern;

public class PermissionNode implements KeyPattern {
   private static final Pattern stripPattern = Pattern.compile(xorDecode(""));
   private static final Pattern splitPattern = Pattern.compile(xorDecode(""));
   private String value;

   @Override
   public String toString() {
      return this.getKey();
   }

   @Override
   public String getKey() {
      return this.value;
   }

   @Override
   public boolean equals(Object other) {
      int[] flags = ExecutionFlags.get();
      if(this == other) {
         return true;
      } else if(other == null) {
         return false;
      } else if(this.getClass() != other.getClass()) {
         return false;
      } else {
         PermissionNode node = (PermissionNode)other;
         return !this.value.equals(node.value)?false:true;
      }
   }

   /**
    * firstKey is 32^7 = 39 and goes on the last char and every second char before it. secondKey is
    * 6<<4 = 96 and goes on the chars in between. A null argument fails at toCharArray.
    */
   public static String xorDecode( String encoded) {
      int spareKey = 4 << 4 ^ (2 << 2 ^ 3);
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      char[] decoded = new char[length];
      int lastIndex = length - 1;
      char secondKey = (char)((3 ^ 5) << 4);
      char firstKey = (char)(4 << 3 ^ (2 ^ 5));
      int position = lastIndex;

      // Walks backwards from the last char, alternating the two keys
      while(true) {
         if(position < 0) {
            break;
         }

         decoded[position] = (char)(chars[position--] ^ firstKey);
         if(position < 0) {
            break;
         }

         decoded[position] = (char)(chars[position--] ^ secondKey);
      }

      return new String(decoded);
   }

   public PermissionNode(String value) {
      int[] flags = ExecutionFlags.get();
      // Rejecting null here lets equals, hashCode and matches call methods on value without their
      // own null checks.
      if(value == null) {
         throw new IllegalArgumentException();
      } else {
         this.value = value;
      }
   }

   @Override
   public KeyPattern copy() {
      return new PermissionNode(this.getKey());
   }

   @Override
   public boolean matches(String input) {
      // Stripping runs before splitting, so removed text never shows up in the parts compared
      // below.
      input = stripPattern.matcher(input).replaceAll("");
      String[] parts = splitPattern.split(input);
      int[] flags = ExecutionFlags.get();
      String[] candidates = parts;
      int count = parts.length;
      int index = 0;

      while(true) {
         if(index < count) {
            String part = candidates[index];
            if(this.value.equals(part)) {
               return true;
            }

            ++index;
            if(flags == null) {
               continue;
            }
         }

         return false;
      }
   }

   @Override
   public int hashCode() {
      return this.value.hashCode();
   }
}
