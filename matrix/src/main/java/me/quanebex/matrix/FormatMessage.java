/*
 * Holds a message with optional format arguments and an optional cause, each exposed through a
 * getter.
 */
package me.quanebex.matrix;

public class FormatMessage {
	/**
	 * Shared instance whose message, args and cause are all null.
	 */
	public static FormatMessage EMPTY = new FormatMessage(null);
	private String message;
	private Object[] args;
	private Throwable cause;


	public FormatMessage(String message, Object[] args, Throwable cause) {
		this.message = message;
		this.cause = cause;
		this.args = args;
	}
	
	public Object[] getArgs() {
		return args;
	}

	public FormatMessage(String message) {
		this(message, null, null);
	}
	
	public Throwable getCause() {
		return cause;
	}
	public String getMessage() {
		return message;
	}
	
}
