package com.koloboke.collect.impl.hash;

/**
 * Makes maps with object keys and object values, held in a linear-probing hash table.
 */
public class LHashParallelKVObjObjMapFactoryImpl<K, V> {

    /**
     * Each call gives a new, empty map.
     */
    public MutableLHashParallelKVObjObjMap<K, V> newMutableMap() {
        return new MutableLHashParallelKVObjObjMap<K, V>();
    }
}
