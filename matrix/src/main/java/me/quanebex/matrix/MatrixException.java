/*
 * Project exception whose four constructors cover the message and cause combinations and always
 * pass code 1002 to CodedException.
 */
package me.quanebex.matrix;

public class MatrixException extends CodedException {
    public MatrixException() {
        super(1002);
    }

    public MatrixException(String message) {
        super(1002, message);
    }

    public MatrixException(String message, Throwable cause) {
        super(1002, message, cause);
    }

    public MatrixException(Throwable cause) {
        super(1002, cause);
    }
}
