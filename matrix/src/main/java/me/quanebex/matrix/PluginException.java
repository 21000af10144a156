/*
 * Exception that always passes the fixed code 1002 to CodedException2, along with whatever message
 * and cause the caller supplies.
 */
package me.quanebex.matrix;

public class PluginException extends CodedException2 {
   public PluginException(Throwable cause) {
      super(1002, cause);
   }

   public PluginException() {
      super(1002);
   }

   public PluginException(String message) {
      super(1002, message);
   }

   public PluginException(String message, Throwable cause) {
      super(1002, message, cause);
   }
}
