// Stand-in for ProtocolLib (com.comphenix.protocol.reflect.StructureModifier): the fields of one type in a packet,
// by index; a field never written reads as the type's default.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

public class StructureModifier<T> {
    private final List<Object> values;
    private final T defaultValue;

    public StructureModifier(List<Object> values, T defaultValue) {
        this.values = values;
        this.defaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    public T read(int fieldIndex) {
        return fieldIndex < values.size() && values.get(fieldIndex) != null ? (T) values.get(fieldIndex) : defaultValue;
    }

    public T readSafely(int fieldIndex) {
        return read(fieldIndex);
    }

    public StructureModifier<T> write(int fieldIndex, T value) {
        while (values.size() <= fieldIndex) {
            values.add(null);
        }
        values.set(fieldIndex, value);
        return this;
    }

    public StructureModifier<T> writeSafely(int fieldIndex, T value) {
        return write(fieldIndex, value);
    }

    public int size() {
        return values.size();
    }

    @SuppressWarnings("unchecked")
    public List<T> getValues() {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            result.add(read(i));
        }
        return result;
    }
}
