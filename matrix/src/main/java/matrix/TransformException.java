package matrix;

/**
 * Bytes could not be transformed.
 */
public class TransformException extends MatrixBaseException {
}
