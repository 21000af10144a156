/*
 * Holds one check's settings: an on/off flag, a list of names and an integer level. All three are
 * set once in the constructor, and no setters exist. A static helper XORs a string's characters
 * with fixed keys.
 */
package me.quanebex.matrix;

import java.util.List;

public class CheckConfig {
    private boolean enabled;
    private List<String> names;
    private int level;

    public CheckConfig(final boolean enabled, final List<String> names, final int level) {
        this.enabled = enabled;
        // The list is stored as passed, so getNames hands back the caller's own list object.
        this.names = names;
        this.level = level;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getLevel() {
        return this.level;
    }

    // Walks the string from its end, XOR-ing characters alternately with two keys.
    public static String xorString(String input) {
        final int unusedKey = 5 << 4 ^ 2 << 1;
        final int length = input.length();
        final char[] chars = new char[length];
        final int secondKey = (2 ^ 5) << 4 ^ 1 << 1;
        final int firstKey = 5 << 4 ^ 1;
        int index;
        // Each pass handles two characters from the end. For an odd length, the last pass breaks
        // after index 0, so every character is changed once. Since each position always gets the
        // same key, applying the method twice returns the input.
        for (index = length - 1; index >= 0; --index) {
            chars[index] = (char) (input.charAt(index) ^ firstKey);
            if (--index < 0) {
                break;
            }
            chars[index] = (char) (input.charAt(index) ^ secondKey);
        }
        return new String(chars);
    }

    public List<String> getNames() {
        return this.names;
    }
}
