/*
 * Wraps a non-null name as a CommandSource whose permission check looks for that exact name among
 * the tokens of an input string. hasPermission deletes matches of one static pattern and then
 * splits the rest with a second pattern. Both patterns are compiled when the class loads, from
 * strings passed through decodeString. Equality, hash code and toString all come from the name
 * alone, and withName returns a new wrapper with the same name.
 */
package me.quanebex.matrix;

import java.util.regex.Pattern;

public class TokenWrapper implements CommandSource {
    private static final Pattern stripPattern = Pattern.compile(TokenWrapper.decodeString(""));

    private final String name;
    private static final Pattern splitPattern = Pattern.compile(TokenWrapper.decodeString(""));

    @Override
    public boolean hasPermission(String input) {
        // Every match of stripPattern is deleted before splitting; the loop returns true on the
        // first token exactly equal to the name, and false if no token matches.
        final String replace = stripPattern.matcher(input).replaceAll("");
        for (String s : splitPattern.split(replace)) {
            if (name.equals(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public static String decodeString(String string) {
        final char[] chars = new char[string.length()];
        // XOR from the last character backwards, alternating the keys 28 and 80
        for (int i = chars.length - 1; i >= 0; i--) {
            // The last character always gets 28, the one before it 80, and so on; for example,
            // with length 3 the indices 2, 1 and 0 use 28, 80 and 28.
            final int key = (chars.length - 1 - i) % 2 == 0 ? 28 : 80;
            chars[i] = (char) (string.charAt(i) ^ key);
        }
        return new String(chars);
    }

    public TokenWrapper(String name) {
        // Null is rejected because equals, hashCode and hasPermission all call methods on name.
        if (name == null) {
            throw new IllegalArgumentException();
        }
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a TokenWrapper.
        if (o == null || getClass() != o.getClass()) return false;

        TokenWrapper other = (TokenWrapper) o;

        return name.equals(other.name);
    }

    @Override
    public CommandSource withName() {
        return new TokenWrapper(getName());
    }

    @Override
    public String toString() {
        return getName();
    }

}
