/*
 * Stores string attributes in a TreeMap ordered by String.CASE_INSENSITIVE_ORDER, so "Host" and
 * "host" name one entry, and keeps a byte body by reference.
 */
package me.quanebex.matrix;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

import matrix.Flags;

public class CaseInsensitiveAttributes implements Attributes {
   private TreeMap<String, String> entries = new TreeMap(String.CASE_INSENSITIVE_ORDER);
   private byte[] body;

   @Override
   public void put(String key, String value) {
      // Putting through a differently cased key replaces the value but keeps the key spelling
      // stored first.
      this.entries.put(key, value);
   }

   @Override
   public byte[] getBytes() {
      return this.body;
   }

   @Override
   public boolean contains(String key) {
      return this.entries.containsKey(key);
   }

   @Override
   public String get(String key) {
      int mode = Flags.getFlags();
      String value = (String)this.entries.get(key);
      // With flags nonzero, a missing key reads as an empty string instead of null.
      return mode == 0 || value != null ? value : "";
   }

   @Override
   public void setBody(byte[] body) {
      this.body = body;
   }

   @Override
   public Iterator<String> keys() {
      // Keys come in case-insensitive sorted order, and calling remove on the iterator throws
      // UnsupportedOperationException.
      return Collections.unmodifiableSet(this.entries.keySet()).iterator();
   }
}
