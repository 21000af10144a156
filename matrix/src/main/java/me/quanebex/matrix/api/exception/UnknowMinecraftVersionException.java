/*
 * Unchecked exception with a no-argument and a message constructor. It also keeps a static int
 * read through checkVersion and written by the static initializer.
 */
package me.quanebex.matrix.api.exception;

public class UnknowMinecraftVersionException extends RuntimeException {
    public UnknowMinecraftVersionException() {
        super();
    }

    public UnknowMinecraftVersionException(String message) {
        super(message);
    }

    private static int version;

    public static void setVersion(int version) {
        UnknowMinecraftVersionException.version = version;
    }

    public static int getVersion() {
        return version;
    }

    static {
        // At class load version is 0, so checkVersion returns 76. The condition is false and
        // version stays 0.
        if(checkVersion() == 0) {
            setVersion(126);
        }
    }

    public static int checkVersion() {
        // Returns 76 only while version is 0, and 0 otherwise.
        return getVersion() == 0 ? 76 : 0;
    }
}
