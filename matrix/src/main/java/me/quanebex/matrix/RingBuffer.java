package me.quanebex.matrix;

import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The last few values added, oldest first; adding to a full buffer drops the oldest.
 */
public class RingBuffer<T> {
    private final Class<T> type;
    private final int capacity;
    private final Deque<T> values = new ArrayDeque<>();

    public RingBuffer(Class<T> type, int capacity) {
        this.type = type;
        this.capacity = capacity;
    }

    public void add(T value) {
        if (values.size() == capacity) {
            values.removeFirst();
        }
        values.addLast(value);
    }

    public boolean isFull() {
        return values.size() == capacity;
    }

    @SuppressWarnings("unchecked")
    public T[] toArray() {
        return values.toArray((T[]) Array.newInstance(type, values.size()));
    }

    public void clear() {
        values.clear();
    }
}
