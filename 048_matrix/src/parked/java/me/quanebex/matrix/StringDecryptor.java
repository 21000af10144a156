/*
 * Turns a string into another of the same length by XORing each character with one of two fixed
 * keys chosen by its position.
 */
package me.quanebex.matrix;

public class StringDecryptor {
    
    public boolean enabled = false;

    // XORs the characters from the last one backwards, alternating two keys
    public static String decrypt(final String string) {
        // An empty string skips the loop and yields an empty string.
        final int length = string.length();
        final char[] newCharArray = new char[length];
        final int evenKey = (2 ^ 5) << 4 ^ 3 << 1;
        final int oddKey = 5 << 3 ^ 2;
        // Keys are assigned counting from the end: for length 3, indices 2 and 0 use oddKey and
        // index 1 uses evenKey; applying the method again restores the input.
        int i = length - 1;
        while (i >= 0) {
            newCharArray[i] = (char) (string.charAt(i) ^ oddKey);
            i--;
            if (i < 0) {
                break;
            }
            newCharArray[i] = (char) (string.charAt(i) ^ evenKey);
            i--;
        }
        return new String(newCharArray);
    }

}
