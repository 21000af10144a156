/*
 * Static collection helpers for enum membership by identity, HashMap-backed maps and builders, and
 * converting streams to lists or sets.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CollectionUtils {
    public static <T extends Enum<?>> boolean contains(T[] items, T check) {
        for (T item : items) {
            // Identity comparison is enough for enum constants; a null check matches a null array
            // element.
            if (item == check) return true;
        }

        return false;
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<>();
    }

    public static <T> List<T> toList(Stream<T> stream) {
        List<T> list = new ArrayList<>();
        stream.forEach(list::add);
        return list;
    }

    public static <K, V> MapBuilder.EntryBuilder<K, V> mapBuilder() {
        // Each builder owns a single HashMap, and build returns that same map, so a put after
        // build still changes the built map.
        return new MapBuilder.EntryBuilder<K, V>() {
            private final Map<K, V> map = newMap();

            public MapBuilder.EntryBuilder<K, V> put(K key, V value) {
                map.put(key, value);
                return this;
            }

            public Map<K, V> build() {
                return map;
            }
        };
    }

    public static <E> Set<E> setOf(E... items) {
        // Duplicates collapse into one element; Collectors.toSet makes no promise about which Set
        // type it returns.
        return Stream.of(items).collect(Collectors.toSet());
    }
}
