/*
 * Resolves a name string to a ChannelHandle supplied by the implementation.
 */
package me.quanebex.matrix;

public interface Registry {
    ChannelHandle lookup(String name);
}
