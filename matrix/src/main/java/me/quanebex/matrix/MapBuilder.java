/*
 * Fluent builder over a fresh HashMap: builder() starts one, put chains entries, and build hands
 * back the same backing map rather than a copy.
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
   public static <K, V> MapBuilder.EntryBuilder<K, V> builder() {
      return new MapBuilder.EntryBuilder<>();
   }

   public static <K, V> Map<K, V> newMap() {
      return new HashMap<>();
   }

   public static class EntryBuilder<K, V> {
      private Map<K, V> map;

      /**
       * A duplicate key replaces the earlier value, as HashMap.put does.
       */
      public MapBuilder.EntryBuilder<K, V> put(K key, V value) {
         this.map.put(key, value);
         return this;
      }

      public Map<K, V> build() {
         return this.map;
      }

      public EntryBuilder() {
         super();
         this.map = MapBuilder.newMap();
      }
   }
}
