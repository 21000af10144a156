package me.quanebex.matrix;

/**
 * Decoder bound to Channel.TEXT.
 */
public class TextDecoder extends BaseDecoder {
    public TextDecoder() {
        super(Channel.TEXT);
    }

    // XORs characters from the end with two alternating keys
    public static String decodeString(String s) {
        // XOR with a fixed key is its own inverse, so applying this twice returns the input.
        int length = s.length();
        char[] chars = new char[length];
        int firstKey = 4 << 3 ^ 5;
        int secondKey = 2 << 3 ^ 3;
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (s.charAt(index) ^ firstKey);
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (s.charAt(index) ^ secondKey);
            index--;
        }
        return new String(chars);
    }
}
