/*
 * Stores a list of strings, a count and an enabled flag; each getter returns its field only when
 * Session.token() is non-null and the static checked flag is clear, otherwise a fixed fallback.
 */
package me.quanebex.matrix;

import java.util.List;

public class TextBatch {
    private int count;

    private List<String> items;

    private boolean enabled;
    public static boolean checked;

    public int getCount() {
        if (Session.token() == null || checked) {
            return 1216583183;
        }
        return this.count;
    }

    public List<String> getItems() {
        if (Session.token() == null || checked) {
            return null;
        }
        return this.items;
    }

    /**
     * Keeps the given list reference and does not check count against its size.
     */
    public TextBatch(boolean enabled, List<String> items, int count) {
        boolean flag = checked;
        this.enabled = enabled;
        this.items = items;
        this.count = count;
    }

    public boolean isEnabled() {
        if (Session.token() == null || checked) {
            return true;
        }
        return this.enabled;
    }
}
