/*
 * Keeps one Session per name in a map, creating it on the first lookup, and hands every new
 * session the same log record queue and the current stopped flag. Only find is synchronized; the
 * list copies, clear and stop are not.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Registry where the known sessions are registered.
 */
public class SessionRegistry implements Registry {
    public final Map<String, Session> sessions;
    public final LinkedBlockingQueue<LogRecord> queue;
    public boolean stopped;

    /**
     * Creates a registry where the known sessions are registered.
     */
    public SessionRegistry() {
        this.sessions = new HashMap<>();
        this.queue = new LinkedBlockingQueue<>();
        this.stopped = false;
    }

    /**
     * Copies the keys, so the returned list is a snapshot and later map changes don't show in it.
     */
    public List<String> getSessionNames() {
        return new ArrayList<String>(this.sessions.keySet());
    }

    public List<Session> getSessions() {
        return new ArrayList<Session>(this.sessions.values());
    }

    public LinkedBlockingQueue<LogRecord> getQueue() {
        return this.queue;
    }

    public synchronized LogSink find(final String name) {
        boolean b = CheckType.opaqueFalse();
        Session session = this.sessions.get(name);
        if (!b && session == null) {
            // The stopped value is passed once here, so after stop() only sessions created from
            // then on are given true.
            session = new Session(name, this.queue, this.stopped);
            this.sessions.put(name, session);
        }
        return session;
    }

    /**
     * Empties both the map and the shared queue; later find calls create fresh sessions for the
     * same names.
     */
    public void clear() {
        this.sessions.clear();
        this.queue.clear();
    }

    public void stop() {
        this.stopped = true;
    }
}
