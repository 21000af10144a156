/*
 * Object set that joins the Koloboke object-collection API with java.util.Set. Its iterator
 * returns a non-null ObjIterator and is marked deprecated.
 */
package com.koloboke.collect.set;

import com.koloboke.collect.ObjCollection;
import com.koloboke.collect.ObjIterator;

import java.util.Set;

import javax.annotation.Nonnull;

public interface ObjSet<E> extends ObjCollection<E>, Set<E> {

    @Nonnull
    @Override
    @Deprecated
    ObjIterator<E> iterator();
}
