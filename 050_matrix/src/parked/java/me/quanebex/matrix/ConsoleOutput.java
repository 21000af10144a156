/*
 * Chooses a PrintStream from an OutputMode. STDOUT and STDERR look up System.out or System.err on
 * every getStream call, the two cached modes capture one at construction, and CUSTOM wraps a given
 * stream. xorString shares no state with the stream logic.
 */
package me.quanebex.matrix;

import java.io.PrintStream;

public class ConsoleOutput {
    public final OutputMode mode;
    public final PrintStream stream;

    // Decodes by XOR-ing characters from the end with two alternating keys
    public static String xorString(String input) {
        int length = input.length();
        char[] chars = new char[length];
        // Shift binds tighter than XOR, so this is 10 ^ 112 = 122, and the next line gives 32 ^ 7
        // = 39.
        int firstKey = 5 << 1 ^ (5 ^ 2) << 4;
        int secondKey = (4 << 3) ^ (5 ^ 2);

        // Keys alternate from the end, e.g. length 3 uses firstKey at indexes 2 and 0 and
        // secondKey at 1; the inner check ends odd lengths.
        for(int index = length - 1; index >= 0; --index) {
            chars[index] = (char)(input.charAt(index) ^ firstKey);
            if (--index < 0) {
                break;
            }

            chars[index] = (char)(input.charAt(index) ^ secondKey);
        }

        return new String(chars);
    }

    public ConsoleOutput(OutputMode mode) {
        // CUSTOM is only reachable through the PrintStream constructor.
        if (mode == OutputMode.CUSTOM) {
            throw new IllegalArgumentException();
        } else {
            this.mode = mode;
            if (mode == OutputMode.CACHED_STDOUT) {
                // Captured now, so a later System.setOut does not change what this instance
                // returns.
                this.stream = System.out;
            } else if (mode == OutputMode.CACHED_STDERR) {
                this.stream = System.err;
            } else {
                // Other modes store null; getStream resolves STDOUT and STDERR live and throws for
                // any mode its switch does not name.
                this.stream = null;
            }

        }
    }

    public ConsoleOutput(PrintStream stream) {
        this.mode = OutputMode.CUSTOM;
        this.stream = stream;
    }

    public PrintStream getStream() {
        supported: {
            switch (this.mode) {
                case STDERR:
                    return System.err;
                case STDOUT:
                    return System.out;
                case CACHED_STDOUT:
                case CACHED_STDERR:
                case CUSTOM:
                    break;
                default:
                    break supported;
            }

            return this.stream;
        }

        throw new IllegalArgumentException();
    }
}
