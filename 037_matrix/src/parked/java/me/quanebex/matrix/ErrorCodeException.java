/*
 * Checked exception that carries only an integer code, read back with getCode, and sets no
 * message.
 */
package me.quanebex.matrix;

public class ErrorCodeException extends Exception
{
    private final int code;
    
    public int getCode() {
        return this.code;
    }
    
    public ErrorCodeException(final int code) {
        this.code = code;
    }
}
