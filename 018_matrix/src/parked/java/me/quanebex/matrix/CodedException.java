/*
 * Exception whose four constructors each pass the fixed code 1002 to ErrorCodeException, along
 * with any message and cause given.
 */
package me.quanebex.matrix;

public class CodedException extends ErrorCodeException {
   public CodedException(Throwable cause) {
      super(1002, cause);
   }

   public CodedException() {
      super(1002);
   }

   public CodedException(String message, Throwable cause) {
      super(1002, message, cause);
   }

   public CodedException(String message) {
      super(1002, message);
   }
}
