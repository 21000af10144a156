/*
 * Stateless byte and string helpers: a two-key XOR string decoder, a copy between ByteBuffers that
 * never overfills the target, and an empty-buffer factory.
 */
package me.quanebex.matrix;

import java.nio.ByteBuffer;

public class ByteUtils {
    public static String xorDecode(String encode) {
        int key = ((2 ^ 5) << 4) ^ (3 << 1);
        int key2 = ((3 ^ 5) << 4) ^ (5 << 1);

        char[] result = new char[encode.length()]; // decoded

        // the two keys alternate, starting from the last character
        for (int i = encode.length() - 1; i >= 0; i--) {
            result[i] = (char) (encode.charAt(i) ^ key);
            // The pre-decrement moves to the neighbouring character, so the keys alternate from
            // the end: for length 3, index 2 uses key, index 1 key2, index 0 key.
            if (--i >= 0) result[i] = (char) (encode.charAt(i) ^ key2);
        }

        return new String(result);
    }

    public static int transferBytes(ByteBuffer source, ByteBuffer destination) {
        if (source == null || destination == null) {
            throw new IllegalArgumentException();
        }

        int byteCount = 0;

        if (source.remaining() <= destination.remaining()) {
            byteCount = source.remaining();
            destination.put(source);
        } else if (source.remaining() > destination.remaining()) {
            byteCount = Math.min(source.remaining(), destination.remaining());
            int oldLimit = source.limit();
            // Capping the source limit makes put copy only byteCount bytes instead of overflowing;
            // 10 remaining into 4 copies 4, then restores the limit with the source position
            // advanced by 4.
            source.limit(source.position() + byteCount);
            destination.put(source);
            source.limit(oldLimit);
        }

        return byteCount;
    }

    public static ByteBuffer emptyBuffer() {
        return ByteBuffer.allocate(0);
    }

    private ByteUtils() {
    }
}
