package matrix;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The items a query builder collects, in order.
 */
public class ItemList<T> {
    private final LinkedList<T> items = new LinkedList<T>();

    /**
     * Adds the item at the end.
     */
    public void append(T item) {
        this.items.addLast(item);
    }

    /**
     * Adds the item at the front.
     */
    public void insert(T item) {
        this.items.addFirst(item);
    }

    public void appendAll(T[] items) {
        this.items.addAll(Arrays.asList(items));
    }

    /**
     * Removes every item equal to one of those given.
     */
    public void removeAll(T[] items) {
        this.items.removeAll(Arrays.asList(items));
    }

    /**
     * A copy of the items, in order.
     */
    public LinkedList<T> toList() {
        return new LinkedList<T>(this.items);
    }
}
