/*
 * Keeps a message body and a header map whose keys compare without regard to case, so a lookup in
 * any casing finds the same entry. A second put under a differently cased name replaces the value
 * but keeps the first-stored key. Header names iterate in that case-insensitive order through a
 * read-only view, and the body array is stored and returned by reference.
 */
package me.quanebex.matrix;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class SimpleHeaderMessage implements HeaderMessage {
   private byte[] body;
   private TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

   @Override
   public Iterator<String> headerNames() {
      return Collections.unmodifiableSet(this.headers.keySet()).iterator();
   }

   @Override
   public boolean hasHeader(String name) {
      return this.headers.containsKey(name);
   }

   @Override
   public byte[] getBody() {
      return this.body;
   }

   // Decodes from the end, alternating two XOR keys.
   public static String decodeXor(String encoded) {
      int[] guard = Guard.state();
      int length = encoded.length();
      char[] chars = new char[length];
      int evenKey = (3 ^ 5) << 3 ^ (2 ^ 5);
      int oddKey = (2 ^ 5) << 4 ^ (2 ^ 5);
      int i = length - 1;

      while (i >= 0) {
         chars[i] = (char) (encoded.charAt(i) ^ oddKey);
         i--;
         if (guard == null) {
            continue;
         }
         if (i < 0) {
            break;
         }
         chars[i] = (char) (encoded.charAt(i) ^ evenKey);
         i--;
      }

      return new String(chars);
   }

   @Override
   public void setBody(byte[] body) {
      this.body = body;
   }

   @Override
   public void putHeader(String name, String value) {
      this.headers.put(name, value);
   }

   @Override
   public String getHeader(String name) {
      int[] guard = Guard.state();
      // A missing name gives an empty string when Guard.state() is non-null, and null otherwise.
      String s = this.headers.get(name);
      if (guard == null || s != null) {
         return s;
      }
      return "";
   }
}
