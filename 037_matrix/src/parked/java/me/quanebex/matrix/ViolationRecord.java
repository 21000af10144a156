/*
 * Read-only view of a recorded violation: its check, node, time, message, cause and arguments.
 */
package me.quanebex.matrix;

public interface ViolationRecord {

    Object[] getArguments();

    MatchNode getNode();

    long getTimestamp();

    Throwable getCause();

    String getMessage();

    CheckType getCheck();

    String getCategory();

    String getDetails();

}
