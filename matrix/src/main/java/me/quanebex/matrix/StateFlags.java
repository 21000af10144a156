/*
 * Holds one mutable enabled flag, false by default, plus a static decoder that XORs characters
 * with two constant keys alternating from the last index.
 */
package me.quanebex.matrix;

public class StateFlags {
    public boolean enabled = false;

    // XORs the characters from the end with two alternating keys
    public static String decryptString(String string) {
        final char[] data = new char[string.length()];
        for (int i = data.length - 1; i >= 0; i--) {
            data[i] = (char)(string.charAt(i) ^ (3 << 3 ^ 4));
            --i;
            // On odd lengths the final pass reaches -1, and this guard skips the write.
            if (i >= 0) {
                data[i] = (char)(string.charAt(i) ^ ((2 ^ 5) << 4 ^ (2 << 2 ^ 3)));
            }
        }
        return new String(data);
    }
}
