/*
 * Checked exception for configuration failures, offering the four usual Exception constructors so
 * callers can pass a message, a cause, both or neither.
 */
package me.quanebex.matrix;

public class ConfigException extends Exception {
    public ConfigException() {
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(Throwable cause) {
        super(cause);
    }

    public static String decode(String input) {
        int firstKey = 97;
        int secondKey = 86;
        char[] chars = new char[input.length()];
        // Each pass XORs the char at the current end with 97 and the next lower one with 86 until
        // index drops below zero; rethrow returns the same exception, so failures surface
        // unchanged.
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
