/*
 * Returns a string of the same length as the input, with each character XORed with one of two
 * fixed keys; an empty input yields an empty string.
 */
package me.quanebex.matrix;

public class StringDecoder {
    public boolean enabled = false;

    public static String decode(String str) {
        char[] b = new char[str.length()];
        int secondKey = 4 << 4 ^ 2 << 1;
        int firstKey = (2 ^ 5) << 4 ^ 1;
        // Characters are XORed from the end with two alternating keys
        int i = b.length - 1;
        while (i >= 0) {
            b[i] = (char) (str.charAt(i--) ^ firstKey);
            // For an odd-length input, the loop ends here after index 0, so it never reads index
            // -1.
            if (i < 0) {
                break;
            }
            b[i] = (char) (str.charAt(i--) ^ secondKey);
        }
        return new String(b);
    }
}
