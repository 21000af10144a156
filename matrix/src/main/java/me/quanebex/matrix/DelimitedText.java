/*
 * Wraps one non-null string as a Section that can test whether that exact string appears as a
 * token in a larger text. Equality, hashCode, describe and toString all follow the wrapped value,
 * and duplicate builds a new instance with the same value. The two shared patterns are compiled
 * once when the class loads and are used only by matches.
 */
package me.quanebex.matrix;

import java.util.regex.Pattern;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

public class DelimitedText implements Section {

   private static final Pattern SEPARATOR_PATTERN;
   private String value;
   private static final Pattern IGNORED_PATTERN;

   public DelimitedText(String value) {
      if (Intrinsics.c()) {
         return;
      }
      // A null value is rejected here, so equals and hashCode can call methods on value without
      // their own null checks.
      if (value == null) {
         throw new IllegalArgumentException();
      }

      this.value = value;
   }

   public Section duplicate() {
      return new DelimitedText(this.describe());
   }

   public int hashCode() {
      return this.value.hashCode();
   }

   public String describe() {
      return this.value;
   }

   public boolean equals(Object other) {
      boolean flag = Intrinsics.c();
      if(!flag) {
         if (this == other) {
            return true;
         }
      }

      if (other == null) {
         return false;
      }

      if(!flag) {
         if (this.getClass() != other.getClass()) {
            return false;
         }
      }

      // The cast is reached only after the class check, so other is a DelimitedText here.
      DelimitedText that = (DelimitedText)other;
      return this.value.equals(that.value);
   }

   public String toString() {
      return this.describe();
   }

   /**
    * Removes every match of IGNORED_PATTERN, splits what remains on SEPARATOR_PATTERN, then
    * compares each part with value using case-sensitive equals. It stops at the first hit. For
    * example, parts ["x", "ab"] with value "ab" return true at index 1. No hit gives false.
    */
   public boolean matches(String text) {
      String cleaned = IGNORED_PATTERN.matcher(text).replaceAll("");
      String[] parts = SEPARATOR_PATTERN.split(cleaned);
      boolean flag = Intrinsics.c();
      int length = parts.length;
      int index = 0;

      while(index < length) {
         String part = parts[index];
         if(flag) {
            break;
         }

         boolean equal = this.value.equals(part);
         if(flag) {
            return equal;
         }

         if(equal) {
            return true;
         }

         ++index;
         if(flag) {
            break;
         }
      }

      return false;
   }

   static {
      // Both patterns are static, so every instance shares them.
      IGNORED_PATTERN = Pattern.compile(unscramble(""));
      SEPARATOR_PATTERN = Pattern.compile(unscramble(""));
   }

   // Decodes from the last character backwards, XOR-ing with 2 and 5 in turn.
   public static String unscramble(String encoded) {
      // The key choice depends on position from the end. For a three-character input, indexes 2
      // and 0 use 2 and index 1 uses 5. Output length equals input length, and an empty input
      // gives an empty string.
      int firstKey = 2;
      int secondKey = 5;
      char[] chars = new char[encoded.length()];
      int index = chars.length - 1;

      while (index >= 0) {
         chars[index] = (char) (encoded.charAt(index) ^ firstKey);
         --index;
         if (index < 0) {
            break;
         }

         chars[index] = (char) (encoded.charAt(index) ^ secondKey);
         --index;
      }

      return new String(chars);
   }
}
