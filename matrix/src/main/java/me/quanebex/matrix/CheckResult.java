package me.quanebex.matrix;

import java.util.List;

public class CheckResult {
    private boolean enabled;
    private List<String> items;
    private int count;

    public List<String> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public CheckResult(boolean enabled, List<String> items, int count) {
        this.enabled = enabled;
        this.items = items;
        this.count = count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Walks from the last char backward and XORs chars with key3 and key2 in turn, so the last
     * char always uses key3. Length is kept, and an empty input gives an empty string.
     */
    public static String decodeString(String s) {
        int key = ((3 << 2) ^ 3) ^ ((3 ^ 5) << 4);
        int key2 = ((5 << 3) ^ 4);
        int key3 = ((4 << 4) ^ 3);

        char[] chars = new char[s.length()];

        // 从末尾开始，交替使用 key3 和 key2
        int i = s.length() - 1;
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i) ^ key3);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ key2);
            i--;
        }

        return new String(chars);
    }
}
