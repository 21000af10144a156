package matrix;

/**
 * A key a query sorts by.
 */
public interface SortKey {
}
