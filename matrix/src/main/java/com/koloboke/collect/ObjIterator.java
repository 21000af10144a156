package com.koloboke.collect;

import java.util.Iterator;

/**
 * An iterator over the elements of an ObjCollection.
 */
public interface ObjIterator<E> extends Iterator<E> {
}
