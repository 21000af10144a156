/*
 * Creates a new, empty, mutable Koloboke hash map for any key and value types.
 */
package me.quanebex.matrix;

import com.koloboke.collect.impl.hash.LHashParallelKVObjObjMapFactoryImpl;

import java.util.Map;

public class MapFactory {

    public static <K,V> Map<K,V> newMap() {
        return new LHashParallelKVObjObjMapFactoryImpl<K, V>().newMutableMap();
    }

}
