package welsara;

import java.util.Locale;

/**
 * Text helpers of the compiled code. The overloads taking a mask and a marker fill in
 * the defaults of the arguments whose bit is set, as the compiled callers expect.
 */
final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(CharSequence text) {
        return text.length() == 0;
    }

    public static Character charAtOrNull(CharSequence text, int index) {
        return index >= 0 && index < text.length() ? Character.valueOf(text.charAt(index)) : null;
    }

    public static boolean equals(String first, String second, boolean ignoreCase) {
        if (first == null || second == null) {
            return first == second;
        }
        return ignoreCase ? first.equalsIgnoreCase(second) : first.equals(second);
    }

    public static boolean equalsIgnoreCase(String first, String second, boolean ignoreCase) {
        return equals(first, second, ignoreCase);
    }

    public static boolean stringEquals(String first, String second, boolean ignoreCase) {
        return equals(first, second, ignoreCase);
    }

    public static boolean startsWith(CharSequence text, CharSequence prefix, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return prefix.length() <= text.length() && text.toString().regionMatches(ignoreCase, 0, prefix.toString(), 0, prefix.length());
    }

    public static boolean startsWith(CharSequence text, char prefix, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return text.length() > 0 && charEquals(text.charAt(0), prefix, ignoreCase);
    }

    public static boolean startsWithChar(CharSequence text, char prefix, boolean ignoreCase, int mask, Object marker) {
        return startsWith(text, prefix, ignoreCase, mask, marker);
    }

    public static boolean startsWithText(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return startsWith(text, prefix, ignoreCase, mask, marker);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        int offset = text.length() - suffix.length();
        return offset >= 0 && text.regionMatches(ignoreCase, offset, suffix, 0, suffix.length());
    }

    public static boolean contains(CharSequence text, char c, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (charEquals(text.charAt(i), c, ignoreCase)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        if (ignoreCase) {
            return text.toString().toLowerCase(Locale.ROOT).contains(other.toString().toLowerCase(Locale.ROOT));
        }
        return text.toString().contains(other);
    }

    public static boolean containsText(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return contains(text, other, ignoreCase, mask, marker);
    }

    public static String replace(String text, char oldChar, char newChar, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        if (!ignoreCase) {
            return text.replace(oldChar, newChar);
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(charEquals(c, oldChar, true) ? newChar : c);
        }
        return builder.toString();
    }

    public static String substringBefore(String text, String delimiter, String missing, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missing = text;
        }
        int index = text.indexOf(delimiter);
        return index == -1 ? missing : text.substring(0, index);
    }

    public static String substringAfter(String text, String delimiter, String missing, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missing = text;
        }
        int index = text.indexOf(delimiter);
        return index == -1 ? missing : text.substring(index + delimiter.length());
    }

    // Drops the leading characters that are among the given ones
    public static String trimLeading(String text, char[] chars) {
        int start = 0;
        outer:
        while (start < text.length()) {
            for (char c : chars) {
                if (text.charAt(start) == c) {
                    start++;
                    continue outer;
                }
            }
            break;
        }
        return text.substring(start);
    }

    public static String join(String[] parts, String separator) {
        return String.join(separator, parts);
    }

    public static String format(Object format, Object... args) {
        return String.format(format.toString(), args);
    }

    private static boolean charEquals(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        return ignoreCase && (Character.toUpperCase(first) == Character.toUpperCase(second)
                || Character.toLowerCase(first) == Character.toLowerCase(second));
    }
}
