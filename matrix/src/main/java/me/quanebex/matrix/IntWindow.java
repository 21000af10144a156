package me.quanebex.matrix;

/**
 * The last few whole numbers added, oldest first; adding to a full window drops the oldest.
 */
public class IntWindow {
    private final int[] values;
    private int size;

    public IntWindow(int capacity) {
        values = new int[capacity];
    }

    public void add(int value) {
        if (size == values.length) {
            System.arraycopy(values, 1, values, 0, size - 1);
            size--;
        }
        values[size++] = value;
    }

    public boolean isFull() {
        return size == values.length;
    }

    public int[] toArray() {
        int[] copy = new int[size];
        System.arraycopy(values, 0, copy, 0, size);
        return copy;
    }

    public void clear() {
        size = 0;
    }
}
