package me.quanebex.matrix;

import java.io.PrintStream;

public class OutputChannel {
   public final StreamMode mode;
   public final PrintStream stream;

   public PrintStream getStream() {
      StreamMode mode2;
      PrintStream stdout;
      mode2 = this.mode;

      try {
         // The CURRENT modes read System.out or System.err on each call, so a later redirect takes
         // effect.
         switch (mode2) {
            case CURRENT_STDOUT:
              stdout = System.out;
              return stdout;
            case CURRENT_STDERR:
              stdout = System.err;
              return stdout;
            case STDERR:
            case STDOUT:
            case CUSTOM:
           break;
            default:
           throw new IllegalArgumentException();
         }
      } catch (IllegalArgumentException e) {
        // The helper returns the exception unchanged, so this rethrows the same instance.
        throw rethrow(e);
      }

      // STDOUT and STDERR return the stream captured at construction; CUSTOM returns the stream it
      // was given.
      stdout = this.stream;
      return stdout;
   }

   // XORs the characters from the last one backwards, alternating between two keys
   public static String decodeXor(String s) {
      // Three XOR keys alternate from the last character: key1 first, then key2; key0 is never
      // used.
      final int KEY_0_INIT = 4 << 3 ^ 1;
      int key0 = KEY_0_INIT;
      char[] c = ((String)s).toCharArray();
      final int KEY_2_INIT = (3 ^ 5) << 3 ^ (3 ^ 5);
      int key2 = KEY_2_INIT;
      int i = c.length - 1;
      int i2 = i;
      final int KEY_1_INIT = 5 << 3 ^ 5;
      int key1 = KEY_1_INIT;

      // Each pass handles up to two characters, stopping early when an odd-length string runs out.
      while(i >= 0) {
         try {
            c[i2] = (char)(c[i2] ^ key1);
         } catch (IllegalArgumentException e) {
           throw rethrow(e);
         }

         i2 = --i;
         if (i < 0) {
            break;
         }

         try {
            c[i2] = (char)(c[i2] ^ key2);
         } catch (IllegalArgumentException e) {
           throw rethrow(e);
         }

         i2 = --i;
      }

      // Applying the method twice gives back the input, since XOR with the same key undoes itself.
      return new String(c);
   }

   public OutputChannel(StreamMode mode) {
      super();
      StreamMode mode2;
      // CUSTOM needs a stream, so it is only built through the PrintStream constructor.
      if (mode == StreamMode.CUSTOM) {
         throw new IllegalArgumentException();
      } else {
         try {
            this.mode = mode;
            mode2 = this.mode;
         } catch (IllegalArgumentException e) {
         throw rethrow(e);
         }

         try {
            if (mode2 == StreamMode.STDOUT) {
               this.stream = System.out;
               return;
            }
         } catch (IllegalArgumentException e) {
        throw rethrow(e);
         }

         try {
            if (mode2 == StreamMode.STDERR) {
               this.stream = System.err;
               return;
            }
         } catch (IllegalArgumentException e) {
        throw rethrow(e);
         }

         // The CURRENT modes keep no stream, since getStream looks them up each time.
         this.stream = null;
      }
   }

   public OutputChannel(PrintStream out) {
      this.mode = StreamMode.CUSTOM;
      this.stream = out;
   }

   private static IllegalArgumentException rethrow(IllegalArgumentException e) {
      return e;
   }
}
