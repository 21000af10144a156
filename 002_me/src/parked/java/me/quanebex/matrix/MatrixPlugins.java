/*
 * Holds static references to the Matrix, Velocity and Bungee plugin objects, plus a helper that
 * XORs each character of a string with a fixed key, where Checks.flag() chooses between one key
 * and two alternating keys.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.bungee.MatrixBungee;
import me.quanebex.matrix.velocity.MatrixVelocity;

public class MatrixPlugins {
    public static Matrix matrix;
    public static MatrixVelocity velocity;
    public static MatrixBungee bungee;

    public static String decrypt(String text) {
        int mode = Checks.flag();
        int spareKey = (3 ^ 5) << 3 ^ 5;
        int len = text.length();
        char[] out = new char[len];
        int i = len - 1;
        // Decodes from the last character; with mode 0 every character uses the first key,
        // otherwise the two keys alternate.
        while (i >= 0) {
            out[i] = (char) (text.charAt(i) ^ ((3 ^ 5) << 4 ^ (3 << 2 ^ 3)));
            i--;
            if (mode == 0) {
                continue;
            }
            // With alternating keys, an odd length ends here. For length 3, index 2 takes the
            // first key and index 1 the second, then index 0 takes the first key and the loop
            // exits.
            if (i < 0) {
                break;
            }
            out[i] = (char) (text.charAt(i) ^ (4 << 3 ^ 4));
            i--;
        }
        return new String(out);
    }
}
