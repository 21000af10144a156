/*
 * Small collection helpers: a chainable builder that fills a fresh HashMap, and a linear
 * membership test for enum arrays.
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtils {
    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static class Builder<K, V> {
        private Map<K, V> map = newHashMap();

        public Map<K, V> build() {
            // Returns the builder's own map, so later put calls still change the returned map.
            return map;
        }

        public Builder<K, V> put(K k, V v) {
            map.put(k, v);
            return this;
        }
    }

    public static <T extends Enum> boolean contains(T[] arr, T val) {
        for (T t : arr) {
            // Identity comparison suffices for enum constants; a null val matches a null element.
            if (t == val) {
                return true;
            }
        }
        return false;
    }
}
