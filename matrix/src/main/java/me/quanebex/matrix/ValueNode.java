/*
 * Node with a parent link, a string value and pattern matching.
 */
package me.quanebex.matrix;

public interface ValueNode {

    @Override
    String toString();

    ValueNode getParent();

    boolean matches(String pattern);

    String getValue();

}
