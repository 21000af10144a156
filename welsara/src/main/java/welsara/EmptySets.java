package welsara;

import java.util.Collections;
import java.util.Set;

final class EmptySets {
    protected static final Set EMPTY = Collections.emptySet();

    private EmptySets() {
    }
}
