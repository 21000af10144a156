/*
 * Adapts a Pair to Map.Entry, with getKey and getValue delegating each call to Pair's static peek
 * helpers.
 */
package me.quanebex.matrix;

import java.util.Map;

public class EntryView<K, V> implements Map.Entry<K, V> {
    public final Pair<K, V> pair;

    public EntryView(Pair<K, V> pair) {
        this.pair = pair;
    }

    @Override
    public K getKey() {
        return Pair.peekKey(pair);
    }

    @Override
    public V getValue() {
        return Pair.peekValue(pair);
    }

    // Read-only view: the pair is never changed
    @Override
    public V setValue(final V value) {
        // Returns null instead of a previous value.
        return null;
    }
}
