/*
 * Read-only view of one entry: key, options, text with arguments, cause, timestamp, label and
 * summary.
 */
package me.quanebex.matrix;

public interface Record {
    PermissionNode getKey();
    Options getOptions();
    String getText();
    Throwable getCause();
    Object[] getArgs();
    long getTimestamp();
    String getLabel();
    String getSummary();
}
