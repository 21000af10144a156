/*
 * Turns an encoded string back into text by XORing each character with one of two fixed keys,
 * working from the last character toward the first.
 */
package me.quanebex.matrix;

public class XorDecoder {

    public boolean enabled = false;

    // Walks the string from the end, XORing characters alternately with two keys.
    public static String xorDecode(String str) {
        int length = str.length();
        char[] arrc = new char[length];
        int secondKey = (3 ^ 5) << 3 ^ (2 ^ 5);
        int firstKey = 3 << 3 ^ (2 ^ 5);
        int index = length - 1;
        while (index >= 0) {
            // The last character always takes firstKey and the keys alternate from there, so in a
            // three-character string the outer two use firstKey and the middle uses secondKey; the
            // break stops an odd length from reading index -1.
            arrc[index] = (char) (str.charAt(index) ^ firstKey);
            index--;
            if (index < 0) {
                break;
            }
            arrc[index] = (char) (str.charAt(index) ^ secondKey);
            index--;
        }
        return new String(arrc);
    }
}
