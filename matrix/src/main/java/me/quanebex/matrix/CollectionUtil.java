/*
 * Static helpers: an identity search over enum arrays, a HashMap factory, a stream-to-ArrayList
 * collector and a fluent builder that fills one HashMap.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class CollectionUtil {
    public static <T extends Enum<?>> boolean contains(final T[] e, final T t) {
        for (final T i : e) {
            // Enum constants are singletons, so reference comparison matches equals; a null t
            // matches a null element.
            if (i == t) {
                return true;
            }
        }
        return false;
    }
    
    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }
    
    public static <T> List<T> toList(final Stream<T> s) {
        final List<T> l = new ArrayList<T>();
        s.forEach(t -> l.add(t));
        return l;
    }
    
    public static <K, V> MapBuilder<K, V> builder() {
        return new MapBuilder<K, V>();
    }

    public static class MapBuilder<K, V> {
        private final Map<K, V> map = CollectionUtil.newMap();
        
        public MapBuilder<K, V> put(final K key, final V value) {
            this.map.put(key, value);
            return this;
        }
        
        /**
         * Returns the builder's own map rather than a copy, so later put calls still change a map
         * already returned.
         */
        public Map<K, V> build() {
            return this.map;
        }
    }
 
}
