/*
 * Contract for an object that can copy its state from another Event, report a Category, expose a
 * ByteBuffer, and answer five boolean status checks.
 */
package me.quanebex.matrix;

import java.nio.ByteBuffer;

public interface Event {
    void copyFrom(Event other);

    Category getVersion();

    boolean isActive();

    boolean isReady();

    boolean isEnabled();

    boolean isValid();

    ByteBuffer getBuffer();

    boolean isComplete();
}
