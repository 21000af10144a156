package matrix;

/**
 * An item kept in a store.
 */
public interface StoredItem {
}
