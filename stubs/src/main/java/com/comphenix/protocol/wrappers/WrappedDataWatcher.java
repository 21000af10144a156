// Stand-in for ProtocolLib (com.comphenix.protocol.wrappers.WrappedDataWatcher): an entity's metadata, values by
// index, each with the serializer of its type (from 1.9 on).
package com.comphenix.protocol.wrappers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WrappedDataWatcher {
    private final Map<Integer, Object> values = new TreeMap<>();

    public void setObject(int index, Object value) {
        values.put(index, value);
    }

    public void setObject(WrappedDataWatcherObject object, Object value) {
        values.put(object.getIndex(), value);
    }

    public List<WrappedWatchableObject> getWatchableObjects() {
        List<WrappedWatchableObject> objects = new ArrayList<>();
        values.forEach((index, value) -> objects.add(new WrappedWatchableObject(index, value)));
        return objects;
    }

    @Override
    public String toString() {
        return getWatchableObjects().toString();
    }

    /** A metadata index and the serializer of the value kept there. */
    public static class WrappedDataWatcherObject {
        private final int index;
        private final Serializer serializer;

        public WrappedDataWatcherObject(int index, Serializer serializer) {
            this.index = index;
            this.serializer = serializer;
        }

        public int getIndex() {
            return index;
        }

        public Serializer getSerializer() {
            return serializer;
        }
    }

    /** How values of one type are written into the metadata. */
    public static class Serializer {
        private final Class<?> type;

        Serializer(Class<?> type) {
            this.type = type;
        }

        public Class<?> getType() {
            return type;
        }
    }

    /** The serializers of the value types. */
    public static class Registry {
        private static final Map<Class<?>, Serializer> SERIALIZERS = new java.util.concurrent.ConcurrentHashMap<>();

        public static Serializer get(Class<?> type) {
            return SERIALIZERS.computeIfAbsent(type, Serializer::new);
        }
    }
}
