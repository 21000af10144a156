/*
 * Unchecked exception that carries an integer code, which is 0 when the no-argument constructor is
 * used.
 */
package me.quanebex.matrix;

public class CodedException2 extends RuntimeException {
    private final int code;

    public CodedException2(int code) {
        super();
        this.code = code;
    }
    public int getCode() {
        return code;
    }

    public CodedException2() {
        super();
        this.code = 0;
    }
}
