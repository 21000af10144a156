/*
 * Scrambles or restores a string by XORing its characters with two fixed keys; since XOR undoes
 * itself, applying xorString twice returns the input.
 */
package me.quanebex.matrix;

public final class XorStrings {
    public static String xorString(final String str) {
        final char[] chars = str.toCharArray();
        int size = chars.length;
        // Walks from the end, alternating between two XOR keys
        for (int i = size - 1;i >= 0;) {
            char c = (char) (chars[i] ^ ((2 ^ 5) << 3 ^ 5));
            chars[i] = c;
            i--;
            // Stops here for odd lengths, once index 0 has taken the first key.
            if (i < 0) break;
            c = (char) (chars[i] ^ (4 << 3 ^ 4));
            chars[i] = c;
            i--;
        }
        return new String(chars);
    }

    public static long timeMillis() {
        return System.currentTimeMillis();
    }
}
