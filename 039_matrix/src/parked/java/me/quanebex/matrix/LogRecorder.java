/*
 * Collects log calls in memory instead of printing them. Each logging method, with or without a
 * marker, builds one MessageRecord through the private record methods and appends it to the queue
 * given to the constructor, so a caller can drain that queue later to dump the log. Every level
 * check answers true, so nothing is filtered here. Each record carries the call time, the chosen
 * level, the parent Level, the logger name, the optional marker, the raw message, its arguments,
 * any throwable and the calling thread's name.
 */
package me.quanebex.matrix;

import java.util.Queue;

//方便日志Dump~~~~~~
@SuppressWarnings({"Duplicates", "unused"})
public class LogRecorder implements LoggerApi {

    // Level given at construction; it is stored on each record as its context and supplies the
    // logger name.
    public Level parent;
    // Read from parent once in the constructor; getName and every record use this cached value
    // rather than asking parent again.
    public String loggerName;
    // Destination of all records. It is not created here, so several recorders can share one
    // queue, and that queue's add rules decide what happens when it is full.
    public Queue<MessageRecord> records;

    // parent must not be null, since getName is called on it at once.
    public LogRecorder(Level level, Queue<MessageRecord> records) {
        parent = level;
        loggerName = parent.getName();
        this.records = records;
    }

    @Override
    public String getName() {
        return loggerName;
    }

    // Checks for every level, with or without a marker, return true, so guarded calls in callers
    // always run and always produce a record.
    @Override
    public boolean isTraceEnabled() {
        return true;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public void trace(String msg) {
        record(Attachment.TRACE, msg, null, null);
    }

    @Override
    public void trace(String msg, Object param1) {
        // A single argument is wrapped in a one-element array so the record holds arguments as an
        // Object[], or null when there are none; the message text is kept unformatted.
        record(Attachment.TRACE, msg, new Object[]{param1}, null);
    }

    @Override
    public void trace(String msg, Object param1, Object param2) {
        record(Attachment.TRACE, msg, new Object[]{param1, param2}, null);
    }

    // The varargs array is stored by reference, so a caller that reuses and changes the array
    // afterwards changes the stored arguments too.
    @Override
    public void trace(String msg, Object... params) {
        record(Attachment.TRACE, msg, params, null);
    }

    // With a Throwable the argument slot stays null and the exception goes to the thrown field,
    // keeping it apart from format arguments.
    @Override
    public void trace(String msg, Throwable t) {
        record(Attachment.TRACE, msg, null, t);
    }

    @Override
    public void debug(String msg) {
        record(Attachment.WARN, msg, null, null);
    }

    @Override
    public void debug(String msg, Object param1) {
        record(Attachment.DEBUG, msg, new Object[]{param1}, null);
    }

    @Override
    public void debug(String msg, Object param1, Object param2) {
        record(Attachment.DEBUG, msg, new Object[]{param1, param2}, null);
    }

    @Override
    public void debug(String msg, Object... params) {
        record(Attachment.DEBUG, msg, params, null);
    }

    @Override
    public void debug(String msg, Throwable t) {
        record(Attachment.DEBUG, msg, null, t);
    }

    @Override
    public void info(String msg) {
        record(Attachment.INFO, msg, null, null);
    }

    @Override
    public void info(String msg, Object param1) {
        record(Attachment.INFO, msg, new Object[]{param1}, null);
    }

    @Override
    public void info(String msg, Object param1, Object param2) {
        record(Attachment.INFO, msg, new Object[]{param1, param2}, null);
    }

    @Override
    public void info(String msg, Object... params) {
        record(Attachment.INFO, msg, params, null);
    }

    @Override
    public void info(String msg, Throwable t) {
        record(Attachment.INFO, msg, null, t);
    }

    @Override
    public void warn(String msg) {
        record(Attachment.WARN, msg, null, null);
    }

    @Override
    public void warn(String msg, Object param1) {
        record(Attachment.WARN, msg, new Object[]{param1}, null);
    }

    @Override
    public void warn(String msg, Object param1, Object param2) {
        record(Attachment.WARN, msg, new Object[]{param1, param2}, null);
    }

    @Override
    public void warn(String msg, Object... params) {
        record(Attachment.WARN, msg, params, null);
    }

    @Override
    public void warn(String msg, Throwable t) {
        record(Attachment.WARN, msg, null, t);
    }

    @Override
    public void error(String msg) {
        record(Attachment.ERROR, msg, null, null);
    }

    @Override
    public void error(String msg, Object param1) {
        record(Attachment.ERROR, msg, new Object[]{param1}, null);
    }

    @Override
    public void error(String msg, Object param1, Object param2) {
        record(Attachment.ERROR, msg, new Object[]{param1, param2}, null);
    }

    @Override
    public void error(String msg, Object... params) {
        record(Attachment.ERROR, msg, params, null);
    }

    @Override
    public void error(String msg, Throwable t) {
        record(Attachment.ERROR, msg, null, t);
    }

    // The marker-taking overloads mirror the plain ones; where the marker is passed on, it lands
    // in the record's location field.
    @Override
    public boolean isTraceEnabled(Location2 marker) {
        return true;
    }

    @Override
    public void trace(Location2 marker, String msg) {
        record(Attachment.TRACE, msg, null, null);
    }

    @Override
    public void trace(Location2 marker, String msg, Object param1) {
        record(Attachment.TRACE, msg, new Object[]{param1}, null);
    }

    @Override
    public void trace(Location2 marker, String msg, Object param1, Object param2) {
        // Marker forwarded to the five-argument record, so this record's location is set.
        record(Attachment.TRACE, marker, msg, new Object[]{param1, param2}, null);
    }

    @Override
    public void trace(Location2 marker, String msg, Object... params) {
        record(Attachment.TRACE, marker, msg, params, null);
    }

    @Override
    public void trace(Location2 marker, String msg, Throwable t) {
        record(Attachment.TRACE, marker, msg, null, t);
    }

    @Override
    public boolean isDebugEnabled(Location2 marker) {
        return true;
    }

    @Override
    public void debug(Location2 marker, String msg) {
        // From here on each overload forwards its marker, so debug, info, warn and error records
        // made with a marker keep it in the location field.
        record(Attachment.DEBUG, marker, msg, null, null);
    }

    @Override
    public void debug(Location2 marker, String msg, Object param1) {
        record(Attachment.DEBUG, marker, msg, new Object[]{param1}, null);
    }

    @Override
    public void debug(Location2 marker, String msg, Object param1, Object param2) {
        record(Attachment.DEBUG, marker, msg, new Object[]{param1, param2}, null);
    }

    @Override
    public void debug(Location2 marker, String msg, Object... params) {
        record(Attachment.DEBUG, marker, msg, params, null);
    }

    @Override
    public void debug(Location2 marker, String msg, Throwable t) {
        record(Attachment.DEBUG, marker, msg, null, t);
    }

    @Override
    public boolean isInfoEnabled(Location2 marker) {
        return true;
    }

    @Override
    public void info(Location2 marker, String msg) {
        record(Attachment.INFO, marker, msg, null, null);
    }

    @Override
    public void info(Location2 marker, String msg, Object param1) {
        record(Attachment.INFO, marker, msg, new Object[]{param1}, null);
    }

    @Override
    public void info(Location2 marker, String msg, Object param1, Object param2) {
        record(Attachment.INFO, marker, msg, new Object[]{param1, param2}, null);
    }

    @Override
    public void info(Location2 marker, String msg, Object... params) {
        record(Attachment.INFO, marker, msg, params, null);
    }

    @Override
    public void info(Location2 marker, String msg, Throwable t) {
        record(Attachment.INFO, marker, msg, null, t);
    }

    @Override
    public boolean isWarnEnabled(Location2 marker) {
        return true;
    }

    @Override
    public void warn(Location2 marker, String msg) {
        record(Attachment.WARN, marker, msg, null, null);
    }

    @Override
    public void warn(Location2 marker, String msg, Object param1) {
        record(Attachment.WARN, marker, msg, new Object[]{param1}, null);
    }

    @Override
    public void warn(Location2 marker, String msg, Object param1, Object param2) {
        record(Attachment.WARN, marker, msg, new Object[]{param1, param2}, null);
    }

    @Override
    public void warn(Location2 marker, String msg, Object... params) {
        record(Attachment.WARN, marker, msg, params, null);
    }

    @Override
    public void warn(Location2 marker, String msg, Throwable t) {
        record(Attachment.WARN, marker, msg, null, t);
    }

    @Override
    public boolean isErrorEnabled(Location2 marker) {
        return true;
    }

    @Override
    public void error(Location2 marker, String msg) {
        record(Attachment.ERROR, marker, msg, null, null);
    }

    @Override
    public void error(Location2 marker, String msg, Object param1) {
        record(Attachment.ERROR, marker, msg, new Object[]{param1}, null);
    }

    @Override
    public void error(Location2 marker, String msg, Object param1, Object param2) {
        record(Attachment.ERROR, marker, msg, new Object[]{param1, param2}, null);
    }

    @Override
    public void error(Location2 marker, String msg, Object... params) {
        record(Attachment.ERROR, marker, msg, params, null);
    }

    @Override
    public void error(Location2 marker, String msg, Throwable t) {
        record(Attachment.ERROR, marker, msg, null, t);
    }

    // Builds one record and appends it. The time and thread name are taken here on the calling
    // thread, so they reflect when and where the log call was made, not when the queue is read.
    // Message and arguments are stored raw; no formatting is done here.
    private void record(Attachment level, Location2 location, String message, Object[] args, Throwable exception) {
        MessageRecord record = new MessageRecord();
        record.setTimestamp(System.currentTimeMillis());
        record.setHandler(level);
        record.setContext(parent);
        record.setText(loggerName);
        record.setLocation(location);
        record.setSource(message);
        record.setArgs(args);
        record.setThrown(exception);
        record.setPrefix(Thread.currentThread().getName());
        // Queue.add throws IllegalStateException if a capacity-bound queue is full, and that
        // exception would reach the code that called the logger.
        records.add(record);
    }

    // Shorthand for calls without a marker: the location is passed as null.
    private void record(Attachment level, String message, Object[] args, Throwable exception) {
        record(level, null, message, args, exception);
    }

}
