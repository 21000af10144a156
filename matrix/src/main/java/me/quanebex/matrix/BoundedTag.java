/*
 * Each constructor passes code 1009 to the parent. When no limit is given, maxSize is
 * Integer.MAX_VALUE. The String forms also pass that value up.
 */
package me.quanebex.matrix;

/**
 * Error with code 1009 that carries a maximum size limit.
 */

public class BoundedTag extends CodedException2  {

    private final int maxSize;

    public BoundedTag(int maxSize) {
        super(1009);
        this.maxSize = maxSize;
    }

    public BoundedTag() {
        this(Integer.MAX_VALUE);
    }

    public BoundedTag(String value) {
        this(value, Integer.MAX_VALUE);
    }

    public BoundedTag(String value, int maxSize) {
        super(1009, value);
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }
}
