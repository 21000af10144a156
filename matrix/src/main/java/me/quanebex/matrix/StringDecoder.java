package me.quanebex.matrix;

public class StringDecoder {

    public boolean enabled = false;

    // 从末尾向前解码, 两个异或密钥交替使用, 最后一个字符使用 secondKey
    public static String decode(String input) {
        int length = input.length();
        char[] chars = new char[length];

        // In Java, << binds tighter than ^, so each key is built from shifts first and then XOR.
        int firstKey = 5 << 4 ^ 2 << 1;
        int secondKey = (2 ^ 5) << 3 ^ 5;
        int i = length - 1;
        while (i >= 0) {
            // Keys alternate by position from the end. Empty input returns an empty string.
            chars[i] = (char)(input.charAt(i) ^ secondKey);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char)(input.charAt(i) ^ firstKey);
            i--;
        }

        return new String(chars);
    }

}
