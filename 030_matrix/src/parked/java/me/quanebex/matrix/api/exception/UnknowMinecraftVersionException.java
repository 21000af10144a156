/*
 * Defines an unchecked exception with an optional message, plus a static counter that is set once
 * when the class loads.
 */
package me.quanebex.matrix.api.exception;

public class UnknowMinecraftVersionException extends RuntimeException {
    private static int counter;

    static {
        if (counterSeed() != 0) {
            setCounter(49);
        }
    }

    public UnknowMinecraftVersionException() {

    }

    public UnknowMinecraftVersionException(String msg) {
        super(msg);
    }

    public static void setCounter(int counter) {
        UnknowMinecraftVersionException.counter = counter;
    }

    public static int getCounter() {
        return counter;
    }

    public static int counterSeed() {
        return getCounter() == 0 ? 14 : 0;
    }

}
