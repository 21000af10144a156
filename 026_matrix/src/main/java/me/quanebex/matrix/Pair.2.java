package me.quanebex.matrix;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class Pair<K, V> {
    private K key;
    private V value;

    public static <K, V> K peekKey(Pair<K, V> pair) {
        return pair.key;
    }

    public static <K, V> V peekValue(Pair<K, V> pair) {
        return pair.value;
    }

    /**
     * The entry reads through this pair rather than copying it, so it always shows the pair's
     * current key and value.
     */
    public Map.Entry<K, V> asEntry() {
        return new EntryView<K, V>(this);
    }
}
