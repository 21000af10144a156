/*
 * Static helpers read the wall clock in milliseconds, convert milliseconds to seconds, and decode
 * a string by XOR with two keys that alternate by position from the last character backward.
 */
package me.quanebex.matrix;

/**
 * 基础类，用于获取系统时间和一些类型转换
 */
public final class Clock {
    //获取系统时间
    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    //转换毫秒为秒
    public static double millisToSeconds(long millis) {
        // Dividing by a double literal keeps the fraction, so 1500 gives 1.5, not 1.
        return millis / 1000.0D;
    }

    /**
     * 从末尾开始，按位置交替用两个密钥异或解码字符串
     *
     * @param text 输入文本
     * @return 解码后的文本
     */
    public static String decryptString(String text) {
        char[] chars = text.toCharArray();
        char[] encryptedChars = new char[chars.length];

        int encryptionKey = (3 ^ 5) << 3 ^ 5;
        int secondaryKey = 4 << 3 ^ 5 ^ 2;

        for (int i = chars.length - 1; i >= 0; i--) {
            encryptedChars[i] = (char) (chars[i] ^ encryptionKey);
            if (i > 0) {
                encryptedChars[i - 1] = (char) (chars[i - 1] ^ secondaryKey);
                i--;
            }
        }

        return new String(encryptedChars);
    }
}
