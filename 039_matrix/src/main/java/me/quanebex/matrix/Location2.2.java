package me.quanebex.matrix;

import java.io.Serializable;
import java.util.Iterator;

public interface Location2 extends Serializable {

    String WILDCARD = "*";

    String SEPARATOR = "+";

    String getName();

    boolean isWildcard();

    void addChild(Location2 child);

    Iterator<Location2> iterator();

    boolean isChildOf(Location2 maybeChild);

    boolean contains(Location2 maybeChild);

    boolean equals(Object o);

    int hashCode();

    boolean isEmpty();

    boolean matches(String msg);

}
