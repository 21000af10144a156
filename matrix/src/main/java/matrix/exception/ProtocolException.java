/*
 * A RequestException subtype with pass-through constructors; TimeoutException extends it, so
 * catching this type also catches timeouts.
 */
package matrix.exception;

import matrix.RequestException;

public class ProtocolException
        extends RequestException {
    private static final long serialVersionUID = 4418824536372559326L;

    public ProtocolException() {
    }

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
