/*
 * Checked exception carrying a numeric code alongside the usual message and cause; every
 * constructor sets the final code.
 */
package me.quanebex.matrix;

public class BaseException extends Exception {
    private final int code;
    public int getCode() {
        return this.code;
    }

    public BaseException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    public BaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Leaves the message and cause null, so only the code identifies the failure.
     */
    public BaseException(int code) {
        this.code = code;
    }

    public BaseException(int code, String message, Throwable throwable) {
        super(message, throwable);
        this.code = code;
    }
}
