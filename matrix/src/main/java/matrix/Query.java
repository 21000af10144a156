package matrix;

/**
 * A query of filters and sort keys.
 */
public interface Query {
}
