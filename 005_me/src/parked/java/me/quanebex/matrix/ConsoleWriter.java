/*
 * A ConsoleWriter chooses a PrintStream according to a StreamMode. FIXED_OUT and FIXED_ERR capture
 * System.out or System.err once, when the object is built. OUT and ERR keep no stream and look up
 * System.out or System.err on every selectStream call, so they follow later System.setOut or
 * System.setErr calls. CUSTOM comes only from the PrintStream constructor.
 */
package me.quanebex.matrix;

import java.io.PrintStream;

public class ConsoleWriter {
   public final PrintStream stream;
   public final StreamMode mode;

   public ConsoleWriter(StreamMode mode) {
      // CUSTOM needs a stream, and this constructor has none to give, so it is rejected.
      if (mode == StreamMode.CUSTOM) {
         throw new IllegalArgumentException();
      } else {
         try {
            this.mode = mode;
            if (mode == StreamMode.FIXED_OUT) {
               // Captured now, so a later System.setOut does not affect this writer.
               this.stream = System.out;
               return;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         try {
            if (mode == StreamMode.FIXED_ERR) {
               this.stream = System.err;
               return;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         // OUT, ERR and a null mode reach this line. With a null mode, the switch in selectStream
         // later throws NullPointerException.
         this.stream = null;
      }
   }

   /**
    * The stream is stored as given; if it is null, selectStream returns null.
    */
   public ConsoleWriter(PrintStream stream) {
      this.mode = StreamMode.CUSTOM;
      this.stream = stream;
   }

   /**
    * Working backwards, the last character and every second one before it are XORed with 82, and
    * the rest with 78. An empty input gives an empty string.
    */
   public static String decryptString(String encoded) {
      byte unusedKey = 116;
      String source = encoded;
      char[] decoded = new char[source.length()];
      byte oddKey = 78;
      byte evenKey = 82;
      int index = source.length() - 1;

      // XOR-decodes from the last character backwards, alternating between two keys
      while(true) {
         try {
            if (index < 0) {
               break;
            }

            int position = index--;
            char current = source.charAt(position);
            decoded[position] = (char)(current ^ evenKey);
            if (index < 0) {
               break;
            }
         } catch (IllegalArgumentException e) {
            throw unwrap(e);
         }

         int position = index--;
         decoded[position] = (char)(source.charAt(position) ^ oddKey);
      }

      return String.valueOf(decoded);
   }

   public PrintStream selectStream() {
      try {
         switch(this.mode) {
         case OUT:
            return System.out;
         case ERR:
            return System.err;
         case FIXED_ERR:
         case FIXED_OUT:
         case CUSTOM:
            return this.stream;
         default:
            break;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      // Reached only for a mode that none of the cases above handle.
      throw new IllegalArgumentException();
   }

   private static IllegalArgumentException unwrap(IllegalArgumentException e) {
      return e;
   }
}
