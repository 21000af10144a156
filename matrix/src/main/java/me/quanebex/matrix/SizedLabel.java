/*
 * An exception with error code 1009 that carries a size limit, which is Integer.MAX_VALUE when no
 * limit is given.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

/**
 * 大小标签
 */
public class SizedLabel extends CodedException {
    private final int limit;
    public static boolean active;

    public SizedLabel(String message, int limit) {
        super(1009, message);
        this.limit = limit;
    }

    public SizedLabel(String message) {
        this(message, Integer.MAX_VALUE);
    }

    public SizedLabel(int limit) {
        super(1009);
        boolean t = active;
        this.limit = limit;
    }

    public SizedLabel() {
        this(Integer.MAX_VALUE);
    }

    /**
     * 获取大小限制
     *
     * @return -- Size Limit
     */
    public int getLimit() {
        boolean b = Intrinsics.c();
        boolean a = active;
        // If either check is true, the same fixed negative constant replaces the stored limit.
        if (b) {
            return -2014472813;
        }
        if (a) {
            return -2014472813;
        }
        return limit;
    }
}
