package me.quanebex.matrix;

import java.util.Map;

/**
 * A read-only Map.Entry over a Node: the key and value are read from the node's fields, and
 * setValue changes nothing and returns null.
 */
public class EntryView implements Map.Entry {
    public final Node node;

    @Override
    public Object setValue(Object newvalue) {
        return null;
    }

    @Override
    public Object getKey() {
        return Node.peekKey(this.node);
    }

    @Override
    public Object getValue() {
        return Node.peekValue(this.node);
    }

    public EntryView(Node node) {
        this.node = node;
    }
}
