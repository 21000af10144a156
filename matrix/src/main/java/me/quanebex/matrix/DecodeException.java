/*
 * Unchecked exception for decoding failures, built from a message, a cause, or both.
 */
package me.quanebex.matrix;

public class DecodeException extends RuntimeException {
    public DecodeException(Throwable cause) {
        super(cause);
    }

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecodeException(String message) {
        super(message);
    }
}
