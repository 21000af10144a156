/*
 * Mutable log event record whose fields are public and also exposed through plain getters and
 * setters, so callers fill it in piece by piece and readers take it as a LogEvent. A static decode
 * helper turns XOR-masked strings back into text.
 */
package me.quanebex.matrix;

public class DefaultLogEvent implements LogEvent {
   public Object[] arguments;
   public String loggerName;
   public String message;
   public EventLevel level;
   public EventMarker marker;
   public EventSource source;
   public String threadName;
   public Throwable throwable;
   public long timestamp;

   public EventSource getSource() {
      return this.source;
   }

   public Object[] getArguments() {
      return this.arguments;
   }

   public void setThreadName(String threadName) {
      this.threadName = threadName;
   }

   public String getMessage() {
      return this.message;
   }

   public EventLevel getLevel() {
      return this.level;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public void setLevel(EventLevel level) {
      this.level = level;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public void setMarker(EventMarker marker) {
      this.marker = marker;
   }

   public void setThrowable(Throwable throwable) {
      this.throwable = throwable;
   }

   public void setArguments(Object[] arguments) {
      this.arguments = arguments;
   }

   public void setSource(EventSource source) {
      this.source = source;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public String getLoggerName() {
      return this.loggerName;
   }

   /**
    * Returns a string of the same length as the input, and an empty input yields an empty string.
    * A null input throws NullPointerException at length(). Each position is XORed with a fixed
    * key, so calling decode on its own output gives back the original.
    */
   public static String decode(String encoded) {
      int spareKey = (3 ^ 5) << 4 ^ 3 << 1;
      int length = encoded.length();
      char[] decoded = new char[length];
      int secondKey = 4 << 4 ^ 1 << 1;
      int firstKey = 5 << 3;

      // Walks from the end, XORing characters alternately with firstKey and secondKey.
      for (int index = length - 1; index >= 0; ) {
         decoded[index] = (char)(encoded.charAt(index) ^ firstKey);
         index--;
         // Stops an odd-length input from reading index -1 once its first character is done.
         if (index < 0) {
            break;
         }

         decoded[index] = (char)(encoded.charAt(index) ^ secondKey);
         index--;
      }

      return new String(decoded);
   }

   public Throwable getThrowable() {
      return this.throwable;
   }

   public EventMarker getMarker() {
      return this.marker;
   }

   public String getThreadName() {
      return this.threadName;
   }

   public void setLoggerName(String loggerName) {
      this.loggerName = loggerName;
   }
}
