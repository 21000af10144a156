/*
 * Static ByteBuffer helpers: transfer copies as many bytes as fit from source into dest, advancing
 * both positions and returning the count, and emptyBuffer returns a zero-capacity buffer.
 */
package me.quanebex.matrix;

import java.nio.ByteBuffer;

public class BufferUtils {
    private BufferUtils() {}

    public static int transfer(ByteBuffer source, ByteBuffer dest){
        if(source == null || dest == null) {
            throw new IllegalArgumentException();
        }

        int rs = source.remaining();
        int rt = dest.remaining();
        // When source holds more than dest can take, its limit is narrowed for the copy so put
        // moves only dest.remaining() bytes instead of throwing BufferOverflowException; 10
        // remaining into 4 copies 4 and leaves 6.
        if (rs > rt) {
            int size = Math.min(rs, rt);
            int limit = source.limit();
            source.limit(source.position() + size);
            dest.put(source);
            // Restoring the limit keeps the uncopied bytes readable for a later call.
            source.limit(limit);
            return size;
        } else {
            dest.put(source);
            return rs;
        }
    }

    public static ByteBuffer emptyBuffer() {
        return ByteBuffer.allocate(0);
    }

    // XORs the characters with two alternating keys, starting from the last character.
    public static String unscramble(String input) {
        final char[] result = new char[input.length()];
        for(int i = input.length() - 1, pad = (2^5)<<4 ^ 3<<1, pad2 = (3^5)<<4; i >= 0; --i) {
            result[i] = (char) (input.charAt(i) ^ pad);
            if(--i >= 0) {
                result[i] = (char) (input.charAt(i) ^ pad2);
            }
        }
        return new String(result);
    }

}
