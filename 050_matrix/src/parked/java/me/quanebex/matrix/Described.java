/*
 * Contract for objects that expose a name and a metadata registry.
 */
package me.quanebex.matrix;

public interface Described {
    String getName();
    Registry getMetadata();
}
