/*
 * Adapts a KeyValuePair to Map.Entry, fetching key and value through KeyValuePair's static
 * accessors on every call, so the view holds no copy of its own.
 */
package me.quanebex.matrix;

import java.util.Map;

public class EntryView implements Map.Entry {
   public final KeyValuePair outer;

   // Read-only view: the new value is ignored.
   @Override
   public Object setValue(Object value) {
      return null;
   }

   public EntryView(KeyValuePair outer) {
      this.outer = outer;
   }

   @Override
   public Object getKey() {
      return KeyValuePair.accessKey(this.outer);
   }

   @Override
   public Object getValue() {
      return KeyValuePair.accessValue(this.outer);
   }
}
