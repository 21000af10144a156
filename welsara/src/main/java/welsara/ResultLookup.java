package welsara;

import org.jetbrains.annotations.Nullable;

interface ResultLookup extends Node {

    /**
     * May return null; a non-null result is itself a ResultLookup, so lookups can be chained.
     */
    @Nullable ResultLookup lookup(final String key);
}
