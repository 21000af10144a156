/*
 * Defines an unchecked exception with an optional message, plus a static boolean flag that the
 * static initializer switches to true while it is still false.
 */
package me.quanebex.matrix.api.exception;

public class UnknowMinecraftVersionException extends RuntimeException{
    private static boolean initialized;

    static {
        if (!isInitialized()) {
            setInitialized(true);
        }
    }

    public UnknowMinecraftVersionException(String msg){
        super(msg);
    }
    /**
     * Leaves the exception message null.
     */
    public UnknowMinecraftVersionException(){
    }

    public static void setInitialized(boolean initialized) {
        UnknowMinecraftVersionException.initialized = initialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isNotInitialized() {
        return !isInitialized();
    }
}
