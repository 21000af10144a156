package matrix;

/**
 * A filter of a query.
 */
public interface Filter {
}
