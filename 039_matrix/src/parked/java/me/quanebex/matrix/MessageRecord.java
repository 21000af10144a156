package me.quanebex.matrix;

/**
 * A mutable log record. All its fields are public, so they can change without going through the
 * setters.
 */
public class MessageRecord implements LogEntry {
   public Throwable thrown;
   public String prefix;
   public String text;
   public long timestamp;
   public LogLevel level;
   public Object[] args;
   public String source;
   public LogContext context;
   public LogHandler handler;

   public void setArgs(Object[] param) {
      this.args = param;
   }

   public LogLevel getLevel() {
      return this.level;
   }

   public void setHandler(LogHandler handler) {
      this.handler = handler;
   }

   // Decodes from the last character backwards, alternating two XOR keys
   public static String unscramble(String s) {
      char[] chars = new char[s.length()];
      // Shifts bind tighter than XOR, so each key is an XOR of shifted values.
      int secondKey = 5 << 4 ^ 5 << 1;
      int firstKey = 4 << 4 ^ (3 << 2 ^ 3);

      // The last character always uses firstKey. Index 0 uses firstKey for odd lengths and
      // secondKey for even ones. The output has the same length as the input.
      for(int index = chars.length - 1; index >= 0; ) {
         chars[index] = (char)(s.charAt(index) ^ firstKey);
         --index;
         if(index < 0) {
            break;
         }

         chars[index] = (char)(s.charAt(index) ^ secondKey);
         --index;
      }

      return new String(chars);
   }

   public void setSource(String s) {
      this.source = s;
   }

   public String getLabel() {
      return this.prefix;
   }

   public Object[] getArguments() {
      return this.args;
   }

   public LogHandler getAttachment() {
      return this.handler;
   }

   public Throwable getFailure() {
      return this.thrown;
   }

   public LogContext getSnapshot() {
      return this.context;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public void setContext(LogContext context) {
      this.context = context;
   }

   public void setContext(LogLevel context) {
      this.level = context;
   }

   public void setThrown(Throwable thrown) {
      this.thrown = thrown;
   }

   public void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   public String getWorldName() {
      return this.source;
   }

   public String getDisplayName() {
      return this.text;
   }

   public long getTicks() {
      return this.timestamp;
   }

   public void setText(String s) {
      this.text = s;
   }
}
