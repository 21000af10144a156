/*
 * Coded exception that always uses code 1009, with an optional reason and a limit that defaults to
 * Integer.MAX_VALUE when none is given.
 */
package me.quanebex.matrix;

public class PacketException extends CodedException {
    private final int limit;

    public PacketException(String reason, int limit) {
        super(1009, reason);
        this.limit = limit;
    }

    public PacketException(int limit) {
        super(1009);
        this.limit = limit;
    }

    public PacketException() {
        this(2147483647);
    }

    public int getLimit() {
        return limit;
    }

    public PacketException(String reason) {
        this(reason, 2147483647);
    }
}
