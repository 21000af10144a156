/*
 * Unchecked exception that takes a message, a cause or both; it has no no-argument constructor.
 */
package me.quanebex.matrix;

public class MatrixException extends RuntimeException {
   public MatrixException(Throwable cause) {
      super(cause);
   }

   public MatrixException(String message, Throwable cause) {
      super(message, cause);
   }

   public MatrixException(String message) {
      super(message);
   }
}
