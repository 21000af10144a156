/*
 * Unchecked exception for an unrecognised Minecraft version, built with or without a message,
 * which also holds a static string array that callers can set and read.
 */
package me.quanebex.matrix.api.exception;

public class UnknowMinecraftVersionException extends RuntimeException {
    static {
        if(getValues() != null) {
            setValues(new String[3]);
        }
    }
    public UnknowMinecraftVersionException() {
    }

    public UnknowMinecraftVersionException(String msg) {
        super(msg);
    }
    private static String[] values;

    public static void setValues(String[] values) {
        UnknowMinecraftVersionException.values = values;
    }

    public static String[] getValues() {
        return values;
    }
}
