/*
 * Returns a new, empty mutable map from Koloboke's hash map factory. An unchecked cast gives it
 * whatever key and value types the caller chooses.
 */
package me.quanebex.matrix;

import com.koloboke.collect.impl.hash.LHashParallelKVObjObjMapFactoryImpl;

import java.util.Map;

public class MutableMaps {
   public static <K, V> Map<K, V> newMap() {
      return (Map)(new LHashParallelKVObjObjMapFactoryImpl()).newMutableMap();
   }
}
