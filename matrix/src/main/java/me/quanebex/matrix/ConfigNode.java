/*
 * Describes a named node with a parent that can be asked about named children.
 */
package me.quanebex.matrix;

public interface ConfigNode {
    String getName();

    ConfigNode getParent();

    @Override
    String toString();

    boolean hasChild(String str);
}
