/*
 * Decodes strings with the same backward, alternating two-key XOR scheme as
 * ChannelFactory.xorDecode, but with its own key pair; nothing here reads the enabled flag.
 */
package me.quanebex.matrix;

/**
 * 字符串解码工具。
 */
public class TextCodec {
    public boolean enabled = false;

    public static String xorDecode(String in) {
        final int strLen = in.length();
        final char[] measurements = new char[strLen];
        final int evenKey = (2 ^ 5) << 3 ^ (3 ^ 5);
        final int oddKey = (3 ^ 5) << 3 ^ 1;
        // 从末尾开始，交替使用两个密钥异或
        for (int i = strLen - 1, n = 0; i >= 0; --i, ++n) {
            measurements[i] = (char) (in.charAt(i) ^ (n % 2 == 0 ? evenKey : oddKey));
        }
        return new String(measurements);
    }




}
