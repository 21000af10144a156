/*
 * An unchecked exception with an optional message, plus a static int array that starts as five
 * zeros and that any caller may replace or read.
 */
package me.quanebex.matrix.api.exception;

public class UnknowMinecraftVersionException extends RuntimeException {

    private static int[] versionCache = new int[5];

    public static void setVersionCache(int[] versionCache) {
        UnknowMinecraftVersionException.versionCache = versionCache;
    }

    public static int[] getVersionCache() {
        return versionCache;
    }

    public UnknowMinecraftVersionException(String s) {
        super(s);
    }

    public UnknowMinecraftVersionException() {
    }
}
