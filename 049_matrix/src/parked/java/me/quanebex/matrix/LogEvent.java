/*
 * Read-only view of one logged event, from its message and level to its thread, parameters and
 * throwable.
 */
package me.quanebex.matrix;

public interface LogEvent {
    String getMessage();
    Level getLevel();
    long getTimeMillis();
    String getLoggerFqcn();
    Marker getMarker();
    String getThreadName();
    Object[] getParameters();
    Throwable getThrown();
}
