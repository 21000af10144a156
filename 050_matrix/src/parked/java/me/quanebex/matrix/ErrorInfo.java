/*
 * Describes one error through getters for its text, time, cause, kind, origin and arguments.
 */
package me.quanebex.matrix;

public interface ErrorInfo {
    String getTitle();

    long getTimestamp();

    String getMessage();

    String getDescription();

    Throwable getCause();

    ErrorType getErrorType();

    ErrorSource getSource();

    Object[] getArguments();
}
