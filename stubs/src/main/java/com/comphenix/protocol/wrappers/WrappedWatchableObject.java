// Stand-in for ProtocolLib (com.comphenix.protocol.wrappers.WrappedWatchableObject): one entry of an entity's metadata,
// its index and value.
package com.comphenix.protocol.wrappers;

public class WrappedWatchableObject {
    private final int index;
    private final Object value;

    public WrappedWatchableObject(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return index + ":" + value;
    }
}
