/*
 * Creates empty hash maps, plus a builder that fills one map through chained put calls and returns
 * that same map from build.
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    public static <K, V> Map<K, V> newMap() {
        return new HashMap();
    }

    public static <K, V> Builder<K, V> newMapBuilder() {
        return new Builder<K, V>() {
            // Each builder owns one map, and build hands it back without copying, so a put made
            // after build still changes the map already returned.
            private Map<K, V> map = MapBuilder.newMap();

            public Builder<K, V> put(K k, V v) {
                this.map.put(k, v);
                return this;
            }

            public Map<K, V> build() {
                return this.map;
            }
        };
    }

    // Chainable map filler returned by newMapBuilder()
    public interface Builder<K, V> {
        Builder<K, V> put(K k, V v);

        Map<K, V> build();
    }
}
