/*
 * Holds one public mutable enabled flag, false until a caller sets it, plus a decode helper that
 * XORs chars from the end backwards with 28 and 65 in turn.
 */
package me.quanebex.matrix;

public class StatusHolder {
    public boolean enabled = false;

    public static String decode(String input) {
        int firstKey = 28;
        int secondKey = 65;
        char[] chars = new char[input.length()];
        // For odd lengths index 0 is XORed with 28, for even lengths with 65.
        for (int index = chars.length - 1; ; ) {
            try {
                if (index < 0) {
                    break;
                }
                chars[index] = (char) (input.charAt(index--) ^ firstKey);
                if (index < 0) {
                    break;
                }
                chars[index] = (char) (input.charAt(index--) ^ secondKey);
            } catch (RuntimeException e) {
                throw rethrow(e);
            }
        }
        return new String(chars);
    }

    private static RuntimeException rethrow(RuntimeException runtimeException) {
        return runtimeException;
    }
}
