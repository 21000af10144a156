/*
 * Small helpers for finding a value in an enum array and for building hash maps.
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtils {
    /**
     * Compares by identity, which is exact for enum constants; an empty array returns false and a
     * null array throws.
     */
    public static <T extends Enum> boolean contains(T[] anEnum, T t){
        for(T j : anEnum){
            if(j==t){
                return true;
            }
        }
        return false;
    }
    public static <K,V> Map<K,V> newHashMap(){
        return new HashMap<>();
    }

    /**
     * Each call creates a builder with its own HashMap; build returns that same map, so later put
     * calls still change it, and a repeated key keeps its last value.
     */
    public static <K,V> MapBuilder<K,V> mapBuilder(){
        return new MapBuilder<K,V>(){
            private Map<K,V> map = CollectionUtils.newHashMap();
            @Override
            public MapBuilder<K, V> put(K key, V value) {
                map.put(key,value);
                return this;
            }

            @Override
            public Map<K, V> build() {
                return map;
            }
        };
    }
}
