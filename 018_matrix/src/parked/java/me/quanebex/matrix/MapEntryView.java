package me.quanebex.matrix;

import java.util.Map;

public class MapEntryView implements Map.Entry{
    public final Node node;
    public final EntryIterator iterator;

    public MapEntryView(EntryIterator iterator, Node node) {
        this.iterator = iterator;
        this.node = node;
    }

    @Override
    public Object getKey() {
        return node.key;
    }

    @Override
    public Object getValue() {
        return node.value;
    }

    @Override
    public Object setValue(Object o) {
        return iterator.map.put(node.key, o);
    }

}
