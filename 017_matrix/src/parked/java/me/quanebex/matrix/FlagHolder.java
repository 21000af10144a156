/*
 * Reverses a string's characters into a new string by XOR-ing each with one of two fixed keys,
 * alternating from the last character; running the result through again restores the input.
 */
package me.quanebex.matrix;

public class FlagHolder {
    public boolean flagged = false;

    public static String xorString(String input) {
        int firstKey = 2 << 3 ^ (3 ^ 5);
        int secondKey = 1 << 3 ^ 2;

        int length = input.length();
        char[] chars = new char[length];

        // Two keys alternate, starting from the last character
        int i = length - 1;
        // The last character always takes firstKey, then keys alternate backwards, so for an even
        // length index 0 gets secondKey and for an odd length it gets firstKey.
        while (i >= 0) {
            chars[i] = (char) (input.charAt(i) ^ firstKey);
            i--;
            if (i < 0) break;
            chars[i] = (char) (input.charAt(i) ^ secondKey);
            i--;
        }

        return new String(chars);
    }
}
