/*
 * Lookup interface that returns a Named object for a given name.
 */
package me.quanebex.matrix;

public interface ResourceFactory {
   Named findByName(String name);
}
