/*
 * DataSink backed by a case-insensitive string map and a raw byte array; properties are set and
 * looked up by id, and the bytes are stored and returned as given.
 */
package me.quanebex.matrix;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class PropertyBag implements DataSink {
    /**
     * CASE_INSENSITIVE_ORDER makes "Key" and "key" one entry and sorts iteration ignoring case.
     */
    private TreeMap<String, String> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private byte[] data;

    @Override
    public byte[] toBytes() {
        return data;
    }

    @Override
    public Iterator<String> entries() {
        Set<String> keys = this.entries.keySet();
        return Collections.unmodifiableSet(keys).iterator();
    }

    @Override
    public String transform(String id) {
        String value = this.entries.get(id);
        if (value != null) {
            return value;
        } else {
            // A missing id yields an empty string rather than null.
            return "";
        }
    }

    @Override
    public void setProperty(String id, String property) {
        entries.put(id, property);
    }

    @Override
    public boolean accepts(String str) {
        return entries.containsKey(str);
    }

    @Override
    public void setData(byte[] data) {
        this.data = data;
    }
}
