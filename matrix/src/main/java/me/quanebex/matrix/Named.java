/*
 * A key-value store that also exposes a name through getName.
 */
package me.quanebex.matrix;

public interface Named extends KeyValueStore {
    String getName();
}
