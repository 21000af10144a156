package com.koloboke.collect;

import java.util.Collection;

/**
 * A collection of object elements.
 */
public interface ObjCollection<E> extends Collection<E> {
}
