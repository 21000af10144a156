/*
 * Wraps a non-null string and tests whether it equals one part of an input string. The input is
 * first cleaned with one static pattern and then split with another, and both are compiled once
 * when the class loads. Equality, hash code and toString all follow the wrapped string, and
 * duplicate builds a new tag holding the same value.
 */
package me.quanebex.matrix;

import java.util.regex.Pattern;

public class VersionTag implements Identifiable
{
    private String value;
    private static final Pattern stripPattern;
    private static final Pattern splitPattern;
    
    static {
        // Both patterns go through decodeString, so the literal passed in must stay in the form
        // that method reverses.
        stripPattern = Pattern.compile(decodeString(""));
        splitPattern = Pattern.compile(decodeString(""));
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final VersionTag other = (VersionTag)o;
        return this.value.equals(other.value);
    }
    
    @Override
    public boolean matches(final String input) {
        // Every stripPattern match is removed, the rest is split on splitPattern, and the first
        // part equal to value by case-sensitive String.equals returns true.
        final String[] parts = VersionTag.splitPattern.split(VersionTag.stripPattern.matcher(input).replaceAll(""));
        int i = 0;
        final int length = parts.length;
        while (i < length) {
            final String part = parts[i];
            try {
                if (this.value.equals(part)) {
                    return true;
                }
                ++i;
            }
            catch (IllegalArgumentException ex) {
                throw passThrough(ex);
            }
        }
        // Reached when no part equals value, including when the split gives no parts at all.
        return false;
    }
    
    @Override
    public Identifiable duplicate() {
        return new VersionTag(this.getName());
    }
    
    @Override
    public String getName() {
        return this.value;
    }
    
    /**
     * A null value is rejected with IllegalArgumentException, so equals, hashCode and matches can
     * call methods on value without a null check.
     */
    public VersionTag(final String value) {
        if (value != null) {
            this.value = value;
            return;
        }
        throw new IllegalArgumentException();
    }
    
    @Override
    public String toString() {
        return this.getName();
    }
    
    @Override
    public int hashCode() {
        return this.value.hashCode();
    }
    
    // XORs the characters from the last one backwards, alternating between two keys.
    public static String decodeString(final String encoded) {
        final char[] chars = encoded.toCharArray();
        final int evenKey = 4 << 3 ^ (3 ^ 5);
        final int oddKey = 2 ^ 5;
        // Same backward walk as the decode helper in CallInfo but with its own key pair; an empty
        // string comes back empty.
        int i = chars.length - 1;
        while (i >= 0) {
            try {
                chars[i] ^= (char) evenKey;
                --i;
                if (i < 0) {
                    break;
                }
                chars[i] ^= (char) oddKey;
                --i;
            }
            catch (IllegalArgumentException ex) {
                throw passThrough(ex);
            }
        }
        return new String(chars);
    }
    
    /**
     * Returns the exception unchanged so the catch block can rethrow it.
     */
    private static IllegalArgumentException passThrough(final IllegalArgumentException ex) {
        return ex;
    }
}
