/*
 * Fluent builder over a HashMap; put returns the builder for chaining.
 */
package me.quanebex.matrix;

import java.util.Map;

public class MapBuilder<K, V> {
    private final Map<K, V> map = CollectionUtil.newHashMap();

    public MapBuilder<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    /**
     * Returns the backing map itself, so later puts still change it.
     */
    public Map<K, V> build() {
        return map;
    }
}
