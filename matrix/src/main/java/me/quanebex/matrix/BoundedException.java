/*
 * Checked exception with code 1009 carrying an int limit; constructors given no limit use
 * Integer.MAX_VALUE.
 */
package me.quanebex.matrix;

public class BoundedException extends CodedException {

    private final int limit;

    public BoundedException() {
        this(Integer.MAX_VALUE);
    }

    public BoundedException(final int limit) {
        // All four constructors pass 1009, so getCode reports it for every instance.
        super(1009);
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public BoundedException(String caption) {
        this(caption, Integer.MAX_VALUE);
    }

    public BoundedException(String caption, final int limit) {
        super(1009, caption);
        this.limit = limit;
    }
}
