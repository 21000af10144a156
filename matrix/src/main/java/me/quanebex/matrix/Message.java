/*
 * Holds a message text with optional format arguments and a cause, and the one-argument
 * constructor leaves both of them null.
 */
package me.quanebex.matrix;

public class Message {

    /**
     * Shared instance whose text, args and cause are all null.
     */
    public static Message EMPTY = new Message(null);

    private String message;
    private Throwable cause;
    private Object[] args;

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    public Message(String message, Object[] args, Throwable cause) {
        this.message = message;
        this.cause = cause;
        this.args = args;
    }

    public Message(String message) {
        this(message, null, null);
    }

    public Object[] getArgs() {
        return args;
    }
}
