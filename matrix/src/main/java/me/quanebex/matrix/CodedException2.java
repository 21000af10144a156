/*
 * Checked exception that carries a final integer code beside the usual message and cause; every
 * constructor sets the code.
 */
package me.quanebex.matrix;

public class CodedException2 extends Exception {

    private final int code;

    /**
     * With only a cause, the message becomes the cause's toString, or null when the cause is null.
     */
    public CodedException2(int code,Throwable cause) {
        super(cause);
        this.code = code;
    }

    public CodedException2(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public CodedException2(int code) {
        this.code = code;
    }

    public CodedException2(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
