package me.quanebex.matrix;

import java.util.Map;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@EqualsAndHashCode
public class KeyValuePair<K, V> {
   @Getter
   private K key;
   @Getter
   private V value;

   /**
    * Returns a view of this pair's key and value (neither ever changes); setValue on the view
    * changes nothing and returns null.
    */
   public Map.Entry<K, V> toEntry() {
      return new EntryView(new Node<>(key, value));
   }

   public KeyValuePair(final K key, final V value) {
      this.key = key;
      this.value = value;
   }

   public static Object accessKey(KeyValuePair pair) {
      return pair.key;
   }

   public static Object accessValue(KeyValuePair pair) {
      return pair.value;
   }
}
