/*
 * Declares read-only accessors for ticks, a location snapshot, names, a failure, an attachment and
 * call arguments.
 */
package me.quanebex.matrix;

public interface StatsSource {
    long getTicks();

    Location2 getSnapshot();

    String getDisplayName();

    String getLabel();

    Throwable getFailure();

    Attachment getAttachment();

    String getWorldName();

	Object[] getArguments();
}
