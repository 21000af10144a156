/*
 * Gives read-only access to one logged record: its message, parameters, level, thrown error,
 * source, logger name, thread name and timestamp.
 */
package me.quanebex.matrix;

public interface LogEntry 
{
	public abstract Object[] getParameters();
	public abstract Formula getLevel();
	public abstract String getMessage();
	public abstract SourceInfo getSource();
	public abstract Throwable getThrown();
	public abstract String getLoggerName();
	public abstract long getTimestamp();
	public abstract String getThreadName();
}
