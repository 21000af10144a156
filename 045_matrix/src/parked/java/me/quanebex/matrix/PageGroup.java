/*
 * Holds a named, indexed, prioritised group of pages and answers name lookups over them.
 * findPageByName scans the list and, among case-insensitive name matches, keeps the one with the
 * lowest priority value, unless Config.getFlags() returns non-null. reset passes on to each page
 * in turn. A static decrypt helper rebuilds text from an encoded string with XOR keys.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * 页面类别
 */
public class PageGroup {
    private final String name;
    private final int index;
    private final List<Page> pages;
    private final int priority;

    /**
     * Decodes a string from its last character to its first, XOR-ing the
     * characters alternately with two keys (only the first key while the
     * config flags are set).
     */
    public static String decrypt(String str) {
        String[] cs = Config.getFlags();
        char[] arr = new char[str.length()];
        // Walks from the end. Each loop pass decodes one character, and a second one when the
        // flags are null, so with null flags the keys alternate starting from the last character.
        int i = arr.length - 1;
        while (i >= 0) {
            arr[i] = (char) (str.charAt(i) ^ (5 << 4 ^ (2 << 2 ^ 3)));
            i--;
            // The i >= 0 check stops an odd-length string from reading index -1 on the last pass.
            if (cs == null && i >= 0) {
                arr[i] = (char) (str.charAt(i) ^ (4 << 3 ^ 4));
                i--;
            }
        }
        return new String(arr);
    }

    public PageGroup(String name, int index, List<Page> pages, int priority) {
        this.name = name;
        this.index = index;
        // The caller's list is kept as given, so getPages returns that same list.
        this.pages = pages;
        this.priority = priority;
    }

    public void reset() {
        pages.forEach(Page::reset);
    }

    public Optional<Page> findPageByName(String name) {
        String[] cs = Config.getFlags();
        Page page = null;
        for (Page p : pages) {
            // With non-null flags the first page is taken whatever its name; an empty list gives
            // an empty Optional.
            if (cs != null) {
                page = p;
                break;
            }
            if (p.getName().equalsIgnoreCase(name)) {
                if (page == null) {
                    page = p;
                } else {
                    // Strict less-than means that on equal priority the earlier match wins; for
                    // example, two matches of priority 3 keep the first.
                    if (p.getPriority() < page.getPriority()) {
                        page = p;
                    }
                }

            }
        }

        return Optional.ofNullable(page);
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public List<Page> getPages() {
        return pages;
    }

    public int getPriority() {
        return priority;
    }
}
