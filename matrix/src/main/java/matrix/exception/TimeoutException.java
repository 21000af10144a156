/*
 * A ProtocolException subtype, and therefore also a RequestException, whose constructors pass the
 * message and cause upward unchanged.
 */
package matrix.exception;

public class TimeoutException
        extends ProtocolException {
    private static final long serialVersionUID = 6830063487001091803L;

    public TimeoutException() {
    }

    public TimeoutException(String message) {
        super(message);
    }

    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
