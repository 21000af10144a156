/*
 * Exception under MatrixBaseException whose constructors pass an optional message and cause to the
 * parent.
 */
package matrix.exception;

import matrix.MatrixBaseException;

/**
 * Data store exception
 */
public class StoreException extends MatrixBaseException {

    /**
     * Fixed serialization id, kept stable across serialized instances.
     */
    private static final long serialVersionUID = 82685265288806048L;

    public StoreException() {
    }

    public StoreException(String message) {
        super(message);
    }

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }

}
