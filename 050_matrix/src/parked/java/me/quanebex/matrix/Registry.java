/*
 * Looks up a RegistryEntry by its name.
 */
package me.quanebex.matrix;

public interface Registry {
    RegistryEntry find(String name);
}
