package me.quanebex.matrix;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The latest violations of a player, newest last; the oldest fall off past 50.
 */
public class ViolationLog {
    private final Deque<String> entries = new ArrayDeque<>();

    public synchronized void record(String entry) {
        entries.addLast(entry);
        if (entries.size() > 50) {
            entries.removeFirst();
        }
    }
}
