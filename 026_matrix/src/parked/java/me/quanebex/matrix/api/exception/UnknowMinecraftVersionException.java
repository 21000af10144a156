/*
 * Runtime exception for an unrecognized game version that also holds a shared static token array,
 * which defaults to three null slots.
 */
package me.quanebex.matrix.api.exception;

public class UnknowMinecraftVersionException extends RuntimeException {

    private static String[] versionTokens = null;

    public UnknowMinecraftVersionException() {
        super();
    }

    public UnknowMinecraftVersionException(String message) {
        super(message);
    }

    public static void setVersionTokens(String[] versionTokens) {
        UnknowMinecraftVersionException.versionTokens = versionTokens;
    }

    public static String[] getVersionTokens() {
        return versionTokens;
    }

    static {
        // Runs once when the class loads. A later setVersionTokens call, even one passing null,
        // replaces this default.
        if (getVersionTokens() == null)
            setVersionTokens(new String[3]);
    }
}
