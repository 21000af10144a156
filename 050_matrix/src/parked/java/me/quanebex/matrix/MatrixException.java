/*
 * Exception that passes the fixed code 1002 to CodedException2, with an optional message and
 * cause.
 */
package me.quanebex.matrix;

public class MatrixException extends CodedException2 {
    public MatrixException() {
        super(1002);
    }

    public MatrixException(String message) {
        super(1002, message);
    }

    public MatrixException(Throwable cause) {
        super(1002, cause);
    }

    public MatrixException(String message, Throwable cause) {
        super(1002, message, cause);
    }
}
