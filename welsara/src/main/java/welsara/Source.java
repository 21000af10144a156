package welsara;

import java.util.Iterator;

/**
 * A sequence of values that can be walked more than once.
 */
interface Source {
    Iterator iterator();
}
