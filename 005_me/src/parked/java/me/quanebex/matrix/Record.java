/*
 * Read-only view of one log entry and its origin.
 */
package me.quanebex.matrix;

public interface Record {
    String getLevel();

    String getLoggerName();

    String getMessage();

    Object[] getArguments();

    Throwable getThrowable();

    long getTimestamp();

    Group getSource();

    Expression getCaller();
}
