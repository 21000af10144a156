/*
 * Resolves a chosen console output target to a PrintStream. The PrintStream constructor stores the
 * given stream under CUSTOM. The OutputTarget constructor rejects CUSTOM and captures System.out
 * for STDOUT or System.err for STDERR when the object is built, leaving the stream null for other
 * targets. getStream returns that stored stream for fixed targets but reads System.out or
 * System.err at call time for CURRENT_OUT and CURRENT_ERR, so those follow later redirection.
 */
package me.quanebex.matrix;

import java.io.PrintStream;

public class ConsoleStream {
   public final OutputTarget mode;
   public final PrintStream stream;

   // Decodes from the end, alternating two XOR keys.
   public static String decodeXor(String encoded) {
      // The last character takes evenKey, the one before it oddKey, and so on. The break handles
      // odd lengths, and an empty input yields an empty string.
      int length = encoded.length();
      char[] chars = new char[length];
      int oddKey = (2 ^ 5) << 4 ^ 3 << 1;
      int evenKey = (2 ^ 5) << 4 ^ (3 << 2 ^ 1);
      int i = length - 1;

      while (i >= 0) {
         chars[i] = (char) (encoded.charAt(i) ^ evenKey);
         i--;
         if (i < 0) {
            break;
         }
         chars[i] = (char) (encoded.charAt(i) ^ oddKey);
         i--;
      }

      return new String(chars);
   }

   public ConsoleStream(PrintStream printStream) {
      this.mode = OutputTarget.CUSTOM;
      this.stream = printStream;
   }

   public ConsoleStream(OutputTarget instance) {
      if (instance == OutputTarget.CUSTOM) {
         throw new IllegalArgumentException();
      } else {
         label35: {
            try {
               this.mode = instance;
               if (instance != OutputTarget.STDOUT) {
                  break label35;
               }
            } catch (IllegalArgumentException var4) {
               throw rethrowBifurcatedModeEvaluationFault(var4);
            }

            this.stream = System.out;
            return;
         }

         if (instance == OutputTarget.STDERR) {
            this.stream = System.err;
         } else {
            this.stream = null;
         }

      }
   }

   public PrintStream getStream() {
      try {
         switch (this.mode) {
            case CURRENT_OUT:
               return System.out;
            case CUSTOM:
            case STDOUT:
            case STDERR:
               return this.stream;
            case CURRENT_ERR:
               return System.err;
            default:
               throw new IllegalArgumentException();
         }
      } catch (IllegalArgumentException var2) {
         throw rethrowBifurcatedModeEvaluationFault(var2);
      }
   }

   /**
    * Returns its argument unchanged, and each caller throws the result.
    */
   private static IllegalArgumentException rethrowBifurcatedModeEvaluationFault(IllegalArgumentException worker) {
      return worker;
   }
}
