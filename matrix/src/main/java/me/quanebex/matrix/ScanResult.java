/*
 * Carries a scan's outcome, made of a flag, a list of names and a count, and also provides a
 * static character-XOR helper.
 */
package me.quanebex.matrix;

import java.util.List;

public class ScanResult {
    public ScanResult(boolean flag, List<String> names, int count) {
        this.flag = flag;
        this.names = names;
        this.count = count;
    }

    private boolean flag;
    private List<String> names;
    private int count;

    public List<String> getNames() {
        return names;
    }

    public boolean getFlag() {
        return this.flag;
    }

    public int getCount() {
        return this.count;
    }

    // XORs the characters from the last one backwards, alternating between two keys
    public static String xorString(String str) {
        char[] chars = str.toCharArray();
        char[] encry = new char[chars.length];
        int pos = chars.length - 1;
        // firstKey evaluates to 96 and secondKey to 81, since << binds tighter than ^. The last
        // character uses 96, the one before it 81, and so on.
        int firstKey = (3 ^ 5) << 4;
        int secondKey = 5 << 4 ^ 1;
        while (true) {
            if (pos >= 0) {
                int i = pos;
                pos--;
                encry[i] = (char) (chars[i] ^ firstKey);
            } else {
                break;
            }

            if (pos >= 0) {
                int i = pos;
                pos--;
                encry[i] = (char) (chars[i] ^ secondKey);
            } else {
                break;
            }
        }

        // XOR is its own inverse, so calling this on its output restores the input; an empty
        // string gives an empty string.
        return new String(encry);
    }
}
