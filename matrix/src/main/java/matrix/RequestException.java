package matrix;

/**
 * A request could not be carried out.
 */
public class RequestException extends MatrixBaseException {
    public RequestException() {
    }

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
