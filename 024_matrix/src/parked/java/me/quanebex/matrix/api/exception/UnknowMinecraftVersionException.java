/*
 * Unchecked exception for an unrecognised Minecraft version, with an optional message and a static
 * versions array reached through its getter and setter.
 */
package me.quanebex.matrix.api.exception;

public class UnknowMinecraftVersionException extends RuntimeException {
    private static String[] versions;

    static {
        // versions is still null while this initializer runs, so no array is created here.
        if (getVersions() != null) {
            setVersions(new String[3]);
        }
    }

    public UnknowMinecraftVersionException() {
    }

    public UnknowMinecraftVersionException(final String msg) {
        super(msg);
    }

    public static void setVersions(final String[] versions) {
        UnknowMinecraftVersionException.versions = versions;
    }

    public static String[] getVersions() {
        return UnknowMinecraftVersionException.versions;
    }
}
