/*
 * A ConfigEntry tagged EntryType.ENCODED, with a static decode that XORs each character of a
 * string with one of two fixed keys.
 */
package me.quanebex.matrix;

public class EncodedConfig extends ConfigEntry{
    public EncodedConfig(){
        super(EntryType.ENCODED);
    }
    public EncodedConfig(ConfigSource config) {
        super(EntryType.ENCODED);
        decode(config.getText());
    }

    /**
     * Walks from the last character down. A FlowKeys.secondary() of zero XORs every character with
     * key1; otherwise the keys alternate from the end, so a three-character text uses key1, key2,
     * key1. Empty input returns an empty string.
     */
    public static String decode(String text){
        int c = FlowKeys.secondary();

        int length = text.length();
        char[] chars = new char[length];
        int key1 = (3 ^ 5) << 4 ^ (3 << 2 ^ 3);
        int key2 = 4 << 4 ^ 4 << 1;

        // XOR decoding, working from the last character backwards
        int i = length - 1;
        while (true) {
            do {
                if (i < 0) {
                    return new String(chars);
                }
                chars[i] = (char) (text.charAt(i) ^ key1);
                i--;
            } while (c == 0);
            if (i < 0) {
                break;
            }
            chars[i] = (char) (text.charAt(i) ^ key2);
            i--;
        }

        return new String(chars);
    }
}
