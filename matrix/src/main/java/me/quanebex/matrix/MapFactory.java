/*
 * Hands out HashMap instances, either empty or through a fluent builder whose put calls chain on
 * one map that build returns directly, so entries put after build still appear in the returned
 * map.
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;

public class MapFactory {
    public static <K, V> Map<K, V> newMap() {
        return new HashMap<>();
    }

    public static <K, V> MapBuilder.EntryBuilder<K, V> builder() {
        return new MapBuilder.EntryBuilder<K, V>() {
            private Map<K, V> map = newMap();

            @Override
            public MapBuilder.EntryBuilder<K, V> put(K key, V value) {
                map.put(key, value);
                return this;
            }

            @Override
            public Map<K, V> build() {
                return map;
            }
        };
    }
}
