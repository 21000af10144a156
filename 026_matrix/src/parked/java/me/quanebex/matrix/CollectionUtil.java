/*
 * Static helpers for building sets, lists and maps and for looking up enum constants.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CollectionUtil {
    /**
     * Duplicate elements collapse into one. Collectors.toSet makes no promise about the set's type
     * or mutability.
     */
    public static <E> Set<E> toSet(E... elements) {
        return Stream.of(elements).collect(Collectors.toSet());
    }

    public static <K, V> MapBuilder<K, V> mapBuilder() {
        return new MapBuilder<>();
    }

    /**
     * Compares by identity, which is exact for enum constants. An empty array returns false.
     */
    public static <T extends Enum<?>> boolean containsEnum(T[] array, T type) {
        for (T t : array) {
            if (t == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * Consumes the stream, so it cannot be used again afterwards.
     */
    public static <T> List<T> toList(Stream<T> stream) {
        List<T> list = new ArrayList<>();
        stream.forEach(list::add);
        return list;
    }

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<>();
    }
}
