package me.quanebex.matrix;

public class CodedException extends RuntimeException {
   private final int code;

   /**
    * The code is kept for callers to read through getCode.
    */
   public CodedException(int code) {
      super();
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }

   /**
    * Without an argument the code is zero.
    */
   public CodedException() {
      super();
      this.code = 0;
   }
}
