/*
 * Pairs a name with the Registry that an implementation exposes.
 */
package me.quanebex.matrix;

public interface NamedProvider {
    String getName();

    Registry getRegistry();
}
