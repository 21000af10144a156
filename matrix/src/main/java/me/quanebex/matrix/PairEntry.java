/*
 * Read-only Map.Entry view of a Pair, where getKey and getValue delegate to Pair's static readKey
 * and readValue.
 */
package me.quanebex.matrix;

import java.util.Map;

public class PairEntry implements Map.Entry {
   public final Pair pair;

   public Object getValue() {
      return Pair.readValue(this.pair);
   }

   public PairEntry(Pair pair) {
      this.pair = pair;
   }

   public Object setValue(Object value) {
      return null;
   }

   public Object getKey() {
      return Pair.readKey(this.pair);
   }
}
