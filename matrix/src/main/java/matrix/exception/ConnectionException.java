/*
 * A RequestException subtype that adds no behavior; its constructors pass the message and cause
 * straight to the superclass.
 */
package matrix.exception;

import matrix.RequestException;

public class ConnectionException
        extends RequestException {
    private static final long serialVersionUID = 82685265288806048L;

    public ConnectionException() {
    }

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
