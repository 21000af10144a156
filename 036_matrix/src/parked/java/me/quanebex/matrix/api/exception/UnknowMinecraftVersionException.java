/*
 * Unchecked exception with an optional message, plus a static String array that class
 * initialization sets to a three-element array of nulls.
 */
package me.quanebex.matrix.api.exception;

public class UnknowMinecraftVersionException extends RuntimeException {
    public UnknowMinecraftVersionException(String message) {
        super(message);
    }

    public UnknowMinecraftVersionException() {
    }

    private static String[] cachedValues;

    static {
        // The field has no initializer, so it is still null here and the array is always created.
        if(getCachedValues() == null) {
            setCachedValues(new String[3]);
        }
    }

    public static void setCachedValues(String[] cachedValues) {
        UnknowMinecraftVersionException.cachedValues = cachedValues;
    }

    public static String[] getCachedValues() {
        return UnknowMinecraftVersionException.cachedValues;
    }


}
