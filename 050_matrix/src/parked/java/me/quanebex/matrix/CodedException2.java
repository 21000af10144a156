/*
 * Checked exception that carries an integer code next to the usual message and cause; every
 * constructor stores the code for getCode.
 */
package me.quanebex.matrix;

public class CodedException2 extends Exception {
   private final int code;

   public CodedException2(int code) {
      this.code = code;
   }

   public CodedException2(int code, String message) {
      super(message);
      this.code = code;
   }

   /**
    * The message becomes cause.toString(), or null for a null cause.
    */
   public CodedException2(int code, Throwable cause) {
      super(cause);
      this.code = code;
   }

   public CodedException2(int code, String message, Throwable cause) {
      super(message, cause);
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }
}
