/*
 * Holds a log message text with an optional parameter array and an optional cause; the fields are
 * set only by the constructors and exposed through getters.
 */
package me.quanebex.matrix;

public class LogMessage {
    private String message;
    private Object[] params;
    private Throwable cause;
    /**
     * Shared instance whose message, params and cause are all null.
     */
    public static LogMessage EMPTY = new LogMessage(null);
    public LogMessage(String message, Object[] params, Throwable cause) {
        this.message = message;
        this.cause = cause;
        this.params = params;
    }
    public Throwable getCause(){
        return cause;
    }
    /**
     * Delegates to the full constructor with null params and cause.
     */
    public LogMessage(String message){this(message,null,null);}
    public Object[] getParams() {
        return params;
    }

    public String getMessage() {
        return message;
    }
}
