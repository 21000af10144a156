/*
 * Rebuilds a string by XORing each character with a constant key and returns a new string of the
 * same length; an empty input skips the loop and returns an empty string.
 */
package me.quanebex.matrix;

public class XorStringDecoder {
    public boolean flag = false;

    // walks the string backwards, alternating between two xor keys
    public static String decodeXor(String encoded) {
        char[] decoded = new char[encoded.length()];
        for (int i = encoded.length() - 1, k = 4 << 3 ^ 1; i >= 0; ) {
            decoded[i] = (char) (encoded.charAt(i--) ^ k);
            // On odd-length input the last character handled is index 0 with the first key, so
            // this stops before reading index -1.
            if (i < 0)
                break;
            decoded[i] = (char) (encoded.charAt(i--) ^ ((2 ^ 5) << 3 ^ 4));
        }
        return new String(decoded);
    }
}
