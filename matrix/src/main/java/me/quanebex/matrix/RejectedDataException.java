/*
 * CodedException whose four constructors all pass code 1002, mirroring the superclass's message
 * and cause overloads.
 */
package me.quanebex.matrix;

public class RejectedDataException extends CodedException {
   public RejectedDataException(String message, Throwable cause) {
      super(1002, message, cause);
   }

   public RejectedDataException(Throwable cause) {
      super(1002, cause);
   }

   public RejectedDataException() {
      super(1002);
   }

   public RejectedDataException(String message) {
      super(1002, message);
   }
}
