/*
 * Serializable node contract for a pattern tree with children, a terminal flag and matching; "*"
 * and "+" are the multi and single wildcard tokens.
 */
package me.quanebex.matrix;

import java.io.Serializable;
import java.util.Iterator;

public interface MatchNode extends Serializable {
    String MULTI_WILDCARD = "*";
    String SINGLE_WILDCARD = "+";

    boolean matches(String pattern);

    boolean equals(Object o);

    boolean isTerminal();

    String getPattern();

    boolean hasWildcard();

    Iterator<MatchNode> children();

    int hashCode();

    boolean isSameAs(MatchNode another);

    void addChild(MatchNode node);

    boolean hasChild(MatchNode node);
}
