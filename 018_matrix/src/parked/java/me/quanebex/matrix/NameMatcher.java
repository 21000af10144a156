/*
 * Matches a header string against one fixed name. The header is cleaned with a strip pattern, cut
 * into tokens with a split pattern, and matches when any token equals the name exactly. Both
 * patterns are compiled once, when the class loads. Equality, hashing, copy and toString all rest
 * on the name alone, so two matchers with the same name are interchangeable as map keys.
 */
package me.quanebex.matrix;

import java.util.regex.Pattern;

public class NameMatcher implements TokenMatcher {
   private String name;
   private static final Pattern SPLIT_PATTERN;
   private static final Pattern STRIP_PATTERN = Pattern.compile(decode(""));

   static {
      SPLIT_PATTERN = Pattern.compile(decode(""));
   }

   @Override
   public TokenMatcher copy() {
      // The copy shares only the name string, which is immutable.
      return new NameMatcher(this.getName());
   }

   @Override
   public int hashCode() {
      return this.name.hashCode();
   }

   public NameMatcher(String name) {
      if (FlowGuard.on() == 0) {
         return;
      }

      // A null name is rejected up front so matches, equals and hashCode can dereference it
      // without checks.
      if (name == null) {
         throw new IllegalArgumentException();
      }

      this.name = name;
   }

   @Override
   public boolean matches(String header) {
      int guard = FlowGuard.off();
      String stripped = STRIP_PATTERN.matcher(header).replaceAll("");
      String[] tokens = SPLIT_PATTERN.split(stripped);

      for (String token : tokens) {
         if (guard != 0) {
            break;
         }

         // Comparison is case-sensitive and whole-token, so a token that merely contains the name
         // does not match.
         if (this.name.equals(token)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public String toString() {
      return this.getName();
   }

   public static String decode(String encoded) {
      int spareKey = 3 << 3 ^ 5;
      int length = encoded.length();
      char[] decoded = new char[length];
      int secondKey = (2 ^ 5) << 3;
      int firstKey = (3 ^ 5) << 4 ^ 5 << 1;

      // Walks from the end, XORing characters alternately with firstKey and secondKey.
      for (int index = length - 1; index >= 0; ) {
         decoded[index] = (char)(encoded.charAt(index) ^ firstKey);
         index--;
         if (index < 0) {
            break;
         }

         decoded[index] = (char)(encoded.charAt(index) ^ secondKey);
         index--;
      }

      return new String(decoded);
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public boolean equals(Object other) {
      int guard = FlowGuard.off();
      Object target = this;
      if (guard == 0) {
         if (target == other) {
            return true;
         }

         target = other;
      }

      if (target == null) {
         return false;
      }

      Object candidate = this.getClass();
      if (guard == 0) {
         if (candidate != other.getClass()) {
            return false;
         }

         candidate = other;
      }

      NameMatcher matcher = (NameMatcher)candidate;
      // Compares names rather than identity, which keeps equals consistent with hashCode.
      return this.name.equals(matcher.name);
   }
}
