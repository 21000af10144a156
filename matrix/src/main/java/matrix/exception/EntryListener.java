/*
 * Callback contract told when an Entry is added or removed.
 */
package matrix.exception;

import matrix.Entry;

public interface EntryListener {
    void onRemove(Entry entry);

    void onAdd(Entry entry);
}
