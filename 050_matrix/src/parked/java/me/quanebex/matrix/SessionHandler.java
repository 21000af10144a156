/*
 * Contract for a named handler with an id that saves and loads Event objects, where both may throw
 * CodedException2. It also tests strings as allowed or blocked, takes a state from an Event, and
 * can be copied and closed.
 */
package me.quanebex.matrix;

public interface SessionHandler {
    void save(Event event) throws CodedException2;

    String toString();

    String getName();

    void load(Event event) throws CodedException2;

    void close();

    boolean isAllowed(String value);

    boolean isBlocked(String value);

    SessionHandler copy();

    void setState(Event event);

    String getId();
}
