/*
 * Checked exception that carries an integer code next to the usual message and cause; each
 * constructor takes the code first, and getCode returns it unchanged.
 */
package me.quanebex.matrix;

public class CodedException extends Exception {
   private final int code;

   public CodedException(int code) {
      this.code = code;
   }

   public CodedException(int code, String message) {
      super(message);
      this.code = code;
   }

   public CodedException(int code, Throwable cause) {
      super(cause);
      this.code = code;
   }

   public CodedException(int code, String message, Throwable cause) {
      super(message, cause);
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }
}
