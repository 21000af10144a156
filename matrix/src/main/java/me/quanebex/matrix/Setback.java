package me.quanebex.matrix;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A move to undo (a player to put back), run by the tick task on the server thread.
 */
public class Setback {
    private static final Set<Setback> pending = ConcurrentHashMap.newKeySet();
    private final Runnable action;

    public Setback(Runnable action) {
        this.action = action;
    }

    /** The setbacks waiting for the next tick; the tick task runs them and clears the set. */
    public static Set<Setback> getPending() {
        return pending;
    }

    public Runnable getAction() {
        return action;
    }
}
