/*
 * Contract for a serializable node in a pattern tree: nodes gain children through add, expose them
 * through childIterator, test names and other nodes, and render back through toPattern.
 */
package me.quanebex.matrix;

import java.io.Serializable;
import java.util.Iterator;

public interface PatternNode extends Serializable {
   String WILDCARD = "*";
   String PLUS = "+";

   boolean contains(PatternNode node);

   boolean equals(Object o);

   boolean accepts(PatternNode node);

   boolean matchesName(String name);

   boolean isWildcard();

   boolean isLiteral();

   void add(PatternNode node);

   Iterator<PatternNode> childIterator();

   int hashCode();

   String toPattern();
}
