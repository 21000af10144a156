/*
 * Holds a message with optional parameters and throwable, set only by the constructors; the
 * one-argument form leaves both null.
 */
package me.quanebex.matrix;

public class LogMessage {
   private Object[] parameters;
   private String message;
   /**
    * EMPTY has a null message and is public and not final, so it can be reassigned.
    */
   public static LogMessage EMPTY = new LogMessage((String)null);
   private Throwable throwable;

   public String getMessage() {
      return this.message;
   }

   public Object[] getParameters() {
      return this.parameters;
   }

   public LogMessage(String message) {
      this(message, (Object[])null, (Throwable)null);
   }

   public Throwable getThrowable() {
      return this.throwable;
   }

   public LogMessage(String message, Object[] parameters, Throwable throwable) {
      this.message = message;
      this.throwable = throwable;
      this.parameters = parameters;
   }
}
