package me.quanebex.matrix;

import java.util.Map;

public class Pair<K, V> {
   private V value;
   private K key;

   /**
    * When guard is null, a null key or value counts as 43; with both null the result is
    * (1*59+43)*59+43 = 6061.
    */
   public int hashCode() {
      int[] guard = IntArrayCache.get();
      int prime = 59;
      int result = 1;
      Object key = this.getKey();
      // with a non-null guard the hash code is taken without a null check
      result = result * 59 + (guard == null && key == null ? 43 : key.hashCode());
      Object value = this.getValue();
      result = result * 59 + (guard == null && value == null ? 43 : value.hashCode());
      return result;
   }

   public V getValue() {
      return this.value;
   }

   public K getKey() {
      return this.key;
   }

   public Pair(K key, V value) {
      this.key = key;
      this.value = value;
   }

   public boolean canEqual(Object other) {
      return other instanceof Pair;
   }

   public static Object readValue(Pair pair) {
      return pair.value;
   }

   /**
    * When guard is null this is a field-by-field comparison that accepts another Pair only if both
    * sides agree through canEqual, and treats two null keys or two null values as equal.
    */
   public boolean equals(Object other) {
      int[] guard = IntArrayCache.get();
      if (guard == null) {
         if (other == this) {
            return true;
         }

         if (!(other instanceof Pair)) {
            return false;
         }
      }

      Pair that = (Pair) other;
      Object thisKey;
      if (guard == null) {
         if (!that.canEqual(this)) {
            return false;
         }

         thisKey = this.getKey();
      } else {
         thisKey = that;
      }

      Object thatKey = that.getKey();
      Object thisValue;
      if (guard == null) {
         if (thisKey == null ? thatKey != null : !thisKey.equals(thatKey)) {
            return false;
         }

         thisValue = this.getValue();
      } else {
         thisValue = thisKey;
      }

      Object thatValue = that.getValue();
      if (guard != null) {
         return thisValue.equals(thatValue);
      }

      return thisValue == null ? thatValue == null : thisValue.equals(thatValue);
   }

   /**
    * readKey and readValue read the fields directly, skipping any overridden getter.
    */
   public static Object readKey(Pair pair) {
      return pair.key;
   }

   public Map.Entry<K, V> toEntry() {
      return new PairEntry(this);
   }
}
