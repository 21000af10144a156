package me.quanebex.matrix;

import java.nio.ByteBuffer;

public class ByteBufferUtils {
    // XORs characters from the end with two alternating keys
    public static String decodeString(String s) {
        int length = s.length();
        char[] chars = new char[length];
        int firstKey = (3 ^ 5) << 4 ^ 3;
        int secondKey = 5 << 4 ^ 1 << 1;
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (s.charAt(index) ^ firstKey);
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (s.charAt(index) ^ secondKey);
            index--;
        }
        return new String(chars);
    }

    /**
     * Copies as much of buffer into next as fits and returns the byte count. Null arguments throw
     * IllegalArgumentException.
     */
    public static int transfer(ByteBuffer buffer, ByteBuffer next) {
        if (buffer != null && next != null) {
            int limitB = buffer.remaining();
            int limitA = next.remaining();

            // With position 0, 10 bytes remaining into 4 free copies 4. The source gets its
            // limit back afterwards, so the other 6 bytes stay to be read.
            if (limitB > limitA) {
                int length = Math.min(limitB, limitA);

                int oldLimit = buffer.limit();
                buffer.limit(buffer.position() + length);
                next.put(buffer);
                buffer.limit(oldLimit);

                return length;
            } else {
                // Everything remaining fits, so the source is drained.
                next.put(buffer);

                return limitB;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    private ByteBufferUtils() {
    }

    public static ByteBuffer emptyBuffer() {
        return ByteBuffer.allocate(0);
    }
}
