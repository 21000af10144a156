/*
 * Exception passing code 1002 to CodedException2, the same code MatrixException uses, with an
 * optional message and cause.
 */
package me.quanebex.matrix;

public class MatrixNetworkException extends CodedException2 {
    public MatrixNetworkException(Throwable cause) {
        super(1002, cause);
    }

    public MatrixNetworkException(String message, Throwable cause) {
        super(1002, message, cause);
    }

    public MatrixNetworkException(String message) {
        super(1002, message);
    }

    public MatrixNetworkException() {
        super(1002);
    }
}
