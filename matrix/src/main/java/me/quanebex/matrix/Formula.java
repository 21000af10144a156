/*
 * Serializable tree of formula nodes, each reporting whether it is constant or a leaf. Nodes
 * expose and accept children, answer term, dependency and variable-name queries, and render
 * themselves as text.
 */
package me.quanebex.matrix;

import java.io.Serializable;
import java.util.Iterator;

public interface Formula extends Serializable {

    String PLUS = "+";
    String TIMES = "*";

    boolean isConstant();

    Iterator<Formula> children();

    boolean containsTerm(Formula t);

    boolean dependsOn(Formula preVal);

    boolean hasVariable(String t);

    int hashCode();

    boolean equals(Object other);

    String render();

    void addChild(Formula child);

    boolean isLeaf();
}
