/*
 * Two character-by-character string transforms: one adds a fixed offset to every char, the other
 * XORs each char with a constant chosen by its position.
 */
package me.quanebex.matrix;

public class StringScrambler {
    public static String shiftChars(String encrypted) {
        // shift each char forward by 5
        StringBuilder decrypted = new StringBuilder();
        for (char c : encrypted.toCharArray()) {
            // The cast keeps only the low 16 bits, so the addition wraps past the top of the char
            // range.
            decrypted.append((char)(c + 5));
        }
        return decrypted.toString();
    }

    public static String xorTransform(String input) {
        // XOR from the last char backwards, alternating two keys
        int key1 = (3 ^ 5) << 4 ^ (3 ^ 5) << 1;  // 0x6C
        int key2 = (5 << 4) ^ (2 ^ 5) << 0;      // 0x57
        int key3 = (5 << 4) ^ (3 << 1) << 0;      // 0x56

        char[] chars = input.toCharArray();
        char[] result = new char[chars.length];

        // Stepping down by two from the last index, the last char and every second one before it
        // take key3 while the ones between take key2. Which key applies therefore depends on the
        // distance from the end: with an odd length, index 0 takes key3.
        for (int i = chars.length - 1; i >= 0; i -= 2) {
            result[i] = (char)(chars[i] ^ key3);
            if (i - 1 >= 0) {
                result[i - 1] = (char)(chars[i - 1] ^ key2);
            }
        }
        return new String(result);
    }
}
