package welsara;

/**
 * Holds at most a fixed number of values; the oldest one gives way to a new one.
 */
final class FixedBuffer {
    private final Object[] values;

    FixedBuffer(int capacity) {
        this.values = new Object[capacity];
    }
}
