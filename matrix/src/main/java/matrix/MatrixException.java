package matrix;

/**
 * A failure while building a query, unchecked.
 */
public class MatrixException extends RuntimeException {
}
