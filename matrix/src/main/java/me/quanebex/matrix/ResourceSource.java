/*
 * Contract for named resources: membership test, value lookup, raw bytes and key iteration.
 */
package me.quanebex.matrix;

import java.util.Iterator;

public interface ResourceSource {
    boolean contains(String name);

    String lookup(String name);

    byte[] data();

    Iterator<String> keys();
}
