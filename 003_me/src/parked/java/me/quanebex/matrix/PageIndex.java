/*
 * Holds a titled list of PageInfo entries with a current page number and a total page count, all
 * set once in the constructor. It offers lookup of a page by name, a reset of every entry and a
 * static XOR-based string decode. Both decodeString and findPageByName read the CipherKeys keys
 * array on each call, and whether it is null changes their result.
 */
package me.quanebex.matrix;

import java.util.List;
import java.util.Optional;

public class PageIndex
{
    /**
     * Stored as passed without copying, so getPages and reset act on the caller's own list.
     */
    private final List<PageInfo> pages;
    private final int currentPage;
    private final int totalPages;
    private final String title;
    
    public int getTotalPages() {
        return this.totalPages;
    }
    
    public List<PageInfo> getPages() {
        return this.pages;
    }
    
    public int getCurrentPage() {
        return this.currentPage;
    }
    
    /**
     * Walks from the last char to the first and XORs each char with one of two fixed masks. The
     * result has the same length as the input, and an empty input gives an empty string.
     */
    public static String decodeString(String encoded) {
        final CipherKey[] keys = CipherKeys.getKeys();
        int unusedMask = 4 << 4 ^ 4 << 1;
        final int length = encoded.length();
        final char[] decoded = new char[length];
        final int secondMask = (3 ^ 5) << 4 ^ 1 << 1;
        int pos = length - 1;
        final int firstMask = 3 ^ 5;
        while (pos >= 0) {
            decoded[pos] = (char)(encoded.charAt(pos) ^ firstMask);
            pos--;
            // without keys the two masks alternate, starting from the end of the string
            if (keys == null && pos >= 0) {
                decoded[pos] = (char)(encoded.charAt(pos) ^ secondMask);
                pos--;
            }
        }
        return new String(decoded);
    }
    
    public PageIndex(final String title, final int currentPage, final List<PageInfo> pages, final int totalPages) {
        this.title = title;
        this.currentPage = currentPage;
        this.pages = pages;
        this.totalPages = totalPages;
    }
    
    /**
     * Names are compared ignoring case. If the list is empty or no name matches, the result is
     * empty.
     */
    public Optional<PageInfo> findPageByName(final String name) {
        final CipherKey[] keys = CipherKeys.getKeys();
        PageInfo best = null;
        for (final PageInfo page : this.pages) {
            // with keys present the first page is returned as is
            if (keys != null) {
                return Optional.ofNullable(page);
            }
            if (!page.getName().equalsIgnoreCase(name)) {
                continue;
            }
            // among matching pages keep the first one with the lowest priority value
            if (best == null || page.getPriority() < best.getPriority()) {
                best = page;
            }
        }
        return Optional.ofNullable(best);
    }
    
    public String getTitle() {
        return this.title;
    }
    
    /**
     * Calls reset on every PageInfo in list order. The list itself is not changed.
     */
    public void reset() {
        this.pages.forEach(PageInfo::reset);
    }
}
