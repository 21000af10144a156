/*
 * Holds a choice of output stream, either a fixed PrintStream or one of the standard streams that
 * getStream resolves, plus a single-key XOR string transform.
 */
package me.quanebex.matrix;

import java.io.PrintStream;

public class OutputTarget {
    public final StreamKind kind;
    public final PrintStream stream;
    
    /**
     * STDOUT and STDERR are read from System on every call, so a later System.setOut or setErr is
     * followed. The ORIGINAL kinds return the stream captured when the object was built.
     */
    public PrintStream getStream() {
        switch (this.kind) {
            case STDOUT: {
                return System.out;
            }
            case STDERR: {
                return System.err;
            }
            case ORIGINAL_STDERR:
            case ORIGINAL_STDOUT:
            case CUSTOM: {
                return this.stream;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    public OutputTarget(final PrintStream stream) {
        this.kind = StreamKind.CUSTOM;
        this.stream = stream;
    }
    
    public OutputTarget(final StreamKind kind) {
        if (kind == StreamKind.CUSTOM) {
            throw new IllegalArgumentException();
        }
        this.kind = kind;
        if (kind == StreamKind.ORIGINAL_STDOUT) {
            this.stream = System.out;
            return;
        }
        if (kind == StreamKind.ORIGINAL_STDERR) {
            this.stream = System.err;
            return;
        }
        this.stream = null;
    }
    
    // Every character is XORed with the same key
    public static String xorDecode(final String encoded) {
        final int length = encoded.length();
        final char[] chars = new char[length];
        final int key = 102;
        // XOR with 102 undoes itself, so encoding and decoding are the same call: 65 ^ 102 = 39
        // and 39 ^ 102 = 65. An empty input gives an empty string.
        for (int i = length - 1; i >= 0; --i) {
            chars[i] = (char) (encoded.charAt(i) ^ key);
        }
        return new String(chars);
    }
}
