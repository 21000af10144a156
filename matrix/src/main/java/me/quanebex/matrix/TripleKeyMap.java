/*
 * Declares a map whose values are addressed by a row key and a column key together, with entrySet
 * and keySet giving each pair as a CellKey.
 */
package me.quanebex.matrix;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface TripleKeyMap<K,P,V> {
    V put(K key, P key2, V value);
    V replace(K key, P key2, V value);
    V putIfAbsent(K key, P key2, V value);
    V get(K key, P key2);
    Set<Map.Entry<CellKey<K, P>, V>> entrySet();
    Collection<V> values();
    boolean isEmpty();
    int size();
    Set<CellKey<K, P>> keySet();
}
