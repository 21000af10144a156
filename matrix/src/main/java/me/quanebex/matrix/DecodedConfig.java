/*
 * Holds an enabled flag, a word list and a numeric limit, with a static routine that turns a
 * scrambled string into text by XORing each character.
 */
package me.quanebex.matrix;

import java.util.List;

public class DecodedConfig {
    private boolean enabled;
    private List<String> words;
    private int limit;

    public DecodedConfig(boolean enabled, List<String> words, int limit) {
        this.enabled = enabled;
        this.words = words;
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getWords() {
        return words;
    }

    public static String decode(String text) {
        final int i = ((3 ^ 5) << 3) ^ 4;
        char[] chars = new char[text.length()];
        // Walks backwards from the last character, XORing with two alternating keys
        int orig = text.length() - 1;
        while (orig >= 0) {
            chars[orig] = (char) (text.charAt(orig) ^ ((3 ^ 5) << 3) ^ 3);
            orig--;
            if (orig < 0) break;
            chars[orig] = (char) (text.charAt(orig) ^ 3 << 3 ^ 3);
            orig--;
        }
        return new String(chars);
    }
}
