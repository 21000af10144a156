/*
 * Picks the PrintStream that output goes to: a caller's stream (CUSTOM), the System.out or
 * System.err captured at construction (STDOUT, STDERR), or whichever is current at each getOutput
 * call (CURRENT_ modes). Captured streams keep receiving output even after System.setOut or setErr
 * replace the globals.
 */
package me.quanebex.matrix;

import java.io.PrintStream;

public class OutputTarget {

    public final PrintStream output;

    public final OutputMode mode;

    public OutputTarget(PrintStream output) {
        this.mode = OutputMode.CUSTOM;
        this.output = output;
    }

    public OutputTarget(OutputMode mode) {
        if(mode == OutputMode.CUSTOM) {
            // CUSTOM needs a stream, so only the PrintStream constructor may create it.
            throw new IllegalArgumentException();
        }
        this.mode = mode;
        if(mode == OutputMode.STDOUT) {
            this.output = System.out;
        } else if(mode == OutputMode.STDERR){
            this.output = System.err;
        } else {
            // CURRENT_ modes leave output null; getOutput reads the live System stream for them
            // instead.
            this.output = null;
        }
    }

    public PrintStream getOutput() {
        switch (mode) {
            case STDERR:
            case STDOUT:
            case CUSTOM:
                return output;
            case CURRENT_STDERR:
                return System.err;
            case CURRENT_STDOUT:
                return System.out;
            default:
                throw new IllegalArgumentException();
        }
    }

    // XORs the characters with two alternating keys, starting from the last character.
    public static String unscramble(String input) {
        final char[] result = new char[input.length()];
        // The last character always takes pad, and counting back the keys alternate, so for length
        // 3 indices 2 and 0 take pad and index 1 takes pad2.
        for(int i = input.length() - 1, pad = (3^5)<<3 ^ 5, pad2 = (3^5)<<4 ^ (2^5)<<1; i >= 0; --i) {
            result[i] = (char) (input.charAt(i) ^ pad);
            if(--i >= 0) {
                result[i] = (char) (input.charAt(i) ^ pad2);
            }
        }
        return new String(result);
    }
}
