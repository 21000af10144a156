/*
 * Creates an empty mutable Koloboke hash map, unchecked-cast to java.util.Map for any key and
 * value types.
 */
package me.quanebex.matrix;

import com.koloboke.collect.impl.hash.LHashParallelKVObjObjMapFactoryImpl;

import java.util.Map;

public class MapFactory {
    public static <K,V> Map<K,V> newMap(){
        return (Map<K,V>) new LHashParallelKVObjObjMapFactoryImpl<>().newMutableMap();
    }
}
