package matrix;

/**
 * The headers of a response could not be resolved.
 */
public class ResolveException extends MatrixBaseException {
}
