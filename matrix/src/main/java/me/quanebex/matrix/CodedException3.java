/*
 * Subtype of CodedException2 that always passes code 1009 to its parent and carries a second code.
 * Constructors that take no second code set it to Integer.MAX_VALUE.
 */
package me.quanebex.matrix;

public class CodedException3 extends CodedException2 {
    private final int code2;

    public CodedException3(int code2) {
        super(1009);
        this.code2 = code2;
    }

    public CodedException3(String message, int code2) {
        super(1009, message);
        this.code2 = code2;
    }

    public CodedException3() {
        this(Integer.MAX_VALUE);
    }

    public int getCode2() {
        return code2;
    }

    public CodedException3(String message) {
        this(message, Integer.MAX_VALUE);
    }
}
