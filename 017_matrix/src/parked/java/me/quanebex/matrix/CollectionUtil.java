package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtil {
    /**
     * Compares by identity, which works for enum constants. A null t matches a null entry.
     */
    public static <T extends Enum> boolean contains(T[] ts, T t) {
        for (T value : ts) {
            if (value == t) return true;
        }
        return false;
    }

    public static <K,V> Map<K,V> newHashMap() {
        return new HashMap<>();
    }

    public static <K, V> MapBuilder<K, V> mapBuilder() {
        return new MapBuilder<>();
    }

    public static class MapBuilder<K,V> {
        private Map<K,V> map;

        public MapBuilder() {
            this.map = newHashMap();
        }

        /**
         * Returns the builder's own map, so later puts show up in it.
         */
        public Map<K, V> getMap() {
            return map;
        }

        public MapBuilder<K,V> put(K k, V v) {
            this.map.put(k, v);
            return this;
        }
    }
}
