/*
 * Exception type under MatrixBaseException whose constructors forward nothing, a message, or a
 * message and a cause to the parent.
 */
package matrix.exception;

import matrix.MatrixBaseException;

public class ProtocolException extends MatrixBaseException {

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
