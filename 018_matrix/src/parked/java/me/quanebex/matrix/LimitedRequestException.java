/*
 * A CheckException that always passes 1000 + 9 (1009) to its parent and records a limit; the two
 * constructors given no limit default it to Integer.MAX_VALUE.
 */
package me.quanebex.matrix;

public class LimitedRequestException extends CheckException {
    private final int limit;

    public LimitedRequestException(String message, int limit) {
        super(1000 + 9, message);
        this.limit = limit;
    }

    public LimitedRequestException(int limit) {
        super(1000 + 9);
        this.limit = limit;
    }

    public LimitedRequestException(String message) {
        this(message,Integer.MAX_VALUE);
    }

    public LimitedRequestException() {
        this(Integer.MAX_VALUE);
    }

    public int getLimit() {
        return limit;
    }
}
