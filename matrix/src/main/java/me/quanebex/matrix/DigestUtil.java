/*
 * Hashes strings and byte arrays with one shared MessageDigest and renders the result as lowercase
 * hex. The static block looks up the algorithm by a restored name; if the lookup fails, the
 * exception is printed and digest stays null. hash and hashBytes send all input through that
 * single instance, and each digest() call also resets it for the next hash.
 */
package me.quanebex.matrix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    protected static MessageDigest digest = null;
    
    static {
        String algorithm = decode("");
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    
    public static String hash(String str) {
        // getBytes uses the platform default charset, so the same text can produce different
        // bytes, and so a different hash, on other platforms.
        return hashBytes(str.getBytes());
    }
    
    public static String hashBytes(byte[] bytes) {
        digest.update(bytes);
        return toHex(digest.digest());
    }
    
    private static String toHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }
    
    private static String toHexRange(byte[] bytes, int from, int len) {
        // Sized for two characters per byte.
        StringBuffer stringbuffer = new StringBuffer(2 * len);
        int bound = from + len;
        
        for (int i = from; i < bound; i++) {
            // Masking before the shift keeps sign extension out of the index. For example, byte -1
            // (0xFF) gives high nibble 15 and low nibble 15, written as "ff".
            char high = hexDigits[(bytes[i] & 0xf0) >> 4];
            char low = hexDigits[bytes[i] & 0xf];
            stringbuffer.append(high).append(low);
        }
        
        return stringbuffer.toString();
    }
    
    // Restores a string literal that was scrambled at build time
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 94;
                    break;
                case 4:
                    key = 92;
                    break;
                case 5:
                    key = 92;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (70 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
