package welsara;

import java.util.Collection;
import java.util.Collections;

final class EmptyCollections {
    protected static final Collection EMPTY = Collections.emptyList();

    private EmptyCollections() {
    }
}
