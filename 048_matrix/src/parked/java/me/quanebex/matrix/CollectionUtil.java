/*
 * Small collection helpers: an identity search over an enum array, and a fluent builder that fills
 * one fresh HashMap. build hands back the builder's own map, so later put calls on the same
 * builder still change a map that was already returned.
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtil {
   public static <T extends Enum> boolean containsEnum(T[] array, T target) {
      Enum[] values = array;
      int length = array.length;
      int index = 0;

      while(true) {
         try {
            // An empty array falls straight through to false.
            if (index >= length) {
               return false;
            }

            // Compares by reference, which is exact for enum constants; a null target matches a
            // null slot.
            if (values[index] == target) {
               return true;
            }
         } catch (RuntimeException e) {
            throw rethrow(e);
         }

         ++index;
      }
   }

   public static <K, V> Map<K, V> newHashMap() {
      return new HashMap();
   }

   public static <K, V> CollectionUtil.MapBuilder<K, V> builder() {
      return new CollectionUtil.MapBuilder();
   }

   private static RuntimeException rethrow(RuntimeException e) {
      return e;
   }

   public static class MapBuilder<K, V> {
      private Map<K, V> map = CollectionUtil.newHashMap();

      public CollectionUtil.MapBuilder<K, V> put(K key, V value) {
         this.map.put(key, value);
         return this;
      }

      public Map<K, V> build() {
         return this.map;
      }
   }
}
