package matrix;

/**
 * The base of the checked exceptions of the package.
 */
public class MatrixBaseException extends Exception {
    public MatrixBaseException() {
    }

    public MatrixBaseException(String message) {
        super(message);
    }

    public MatrixBaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
