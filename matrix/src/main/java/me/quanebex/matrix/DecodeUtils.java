/*
 * Static-only helpers for reversing a per-character string transform, copying between ByteBuffers
 * without overflowing the destination, and making empty buffers; the private constructor blocks
 * instantiation.
 */
package me.quanebex.matrix;

import java.nio.ByteBuffer;

public class DecodeUtils {
    // 从末尾开始, 交替用两个key异或每个字符
    public static String decodeString(String s) {
        char[] chars = new char[s.length()];
        int i = chars.length - 1;
        int j = 5 << 3 ^ 1;
        int k = (2 ^ 5) << 4 ^ (2 ^ 5);
        // Same k-then-j alternation from the last index as SectionKey's decoder; only the key
        // expressions differ.
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i) ^ k);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ j);
            i--;
        }
        return new String(chars);
    }

    /**
     * 将Src中剩余字节尽量转移到Dest<br>
     * 会将Dest的positon置位到PUT之后<br>
     *
     * @return 被处理的字节给数
     */
    public static int transferRemaining(ByteBuffer src, ByteBuffer dest) {
        int srcRemain;
        int destRemain;
        if (src == null || dest == null) {
            throw new IllegalArgumentException();
        }
        srcRemain = src.remaining();
        destRemain = dest.remaining();
        // Copying all of src would overflow dest, so src's limit is cut to dest.remaining() bytes
        // past its position, then restored; e.g. 10 remaining into 4 copies 4, leaving src 6 bytes
        // still remaining.
        if (srcRemain > destRemain) {
            int b = Math.min(srcRemain, destRemain);
            int limit = src.limit();
            src.limit(src.position() + b);
            dest.put(src);
            src.limit(limit);
            return b;
        } else {
            // Everything fits, so src is drained and all srcRemain bytes are reported.
            dest.put(src);
        }
        return srcRemain;
    }

    public static ByteBuffer emptyBuffer() {
        // Each call allocates a new zero-capacity heap buffer.
        return ByteBuffer.allocate(0);
    }

    private DecodeUtils() {
    }
}
