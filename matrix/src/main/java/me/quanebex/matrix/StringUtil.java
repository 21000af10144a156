package me.quanebex.matrix;

public class StringUtil {
    /**
     * Tests if a region of one char sequence matches a region of another.
     *
     * @param one First string to compare
     * @param two Second string to compare
     */
    public static boolean regionMatchesIgnoreCase(final CharSequence one, final boolean ignoreCase,
            final int temp1, final CharSequence two, int temp2, int numberOfCharacters) {
        // Plain Strings use String.regionMatches, which returns false for out-of-range regions.
        // The loop below indexes directly.
        if (one instanceof String && two instanceof String)
            return ((String) one).regionMatches(ignoreCase, temp1, (String) two, temp2, numberOfCharacters);

        int i = temp1;
        int j = temp2;

        // A count of zero or less matches without comparing anything.
        for (int k = numberOfCharacters; k-- > 0;) {
            char c1 = one.charAt(i++);
            char c2 = two.charAt(j++);

            if (c1 == c2)
                continue;

            if (ignoreCase) {
                char oUpperCase = Character.toUpperCase(c1);
                char tUpperCase = Character.toUpperCase(c2);

                if (oUpperCase == tUpperCase)
                    continue;

                // Some characters agree only in lower case, so both case mappings are tried.
                if (Character.toLowerCase(c1) == Character.toLowerCase(c2))
                    continue;
            }
            return false;
        }
        return true;
    }

    public static String xorDecode(String s) {
        int _switch = 3;
        int _case = (4 << 3) ^ (3 ^ 5);

        int l = s.length();
        char[] dec = new char[l];
        // XOR is its own inverse, so this call also encodes. Keys alternate from the end, so the
        // key used at index 0 depends on whether the length is odd or even.
        int j = l - 1;
        // Alternate between the two keys, starting from the last character
        while (j >= 0) {
            dec[j] = (char) (s.charAt(j) ^ _case);
            j--;
            if (j < 0)
                break;
            dec[j] = (char) (s.charAt(j) ^ _switch);
            j--;
        }
        return new String(dec);
    }

}
