/*
 * A serializable permission tree node with children, a parent link, membership tests, action
 * matching and shared "*" and "+" constants.
 */
package me.quanebex.matrix;

import java.io.Serializable;
import java.util.Iterator;

public interface PermissionNode extends Serializable {
    String WILDCARD = "*", INCLUDE = "+";

    Iterator<PermissionNode> getChildren();

    boolean contains(PermissionNode node);

    /**
     * Redeclaring equals and hashCode does not force implementers to override them, since Object
     * supplies both.
     */
    boolean equals(Object o);

    boolean isEmpty();

    boolean matches(String action);

    boolean add(PermissionNode node);

    boolean isLeaf();

    String getName();

    int hashCode();

    void setParent(PermissionNode parent);
}
