/*
 * Checked exception carrying only an integer code, read back through getCode.
 */
package me.quanebex.matrix;

public class CodedException extends Exception
{
    private final int code;
    
    public CodedException(final int code) {
        this.code = code;
    }
    
    public int getCode() {
        return this.code;
    }
}
