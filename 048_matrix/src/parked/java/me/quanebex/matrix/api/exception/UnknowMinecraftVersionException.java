/*
 * Unchecked exception with message or no-argument constructors, plus a static string-array flow
 * state that class initialization fills with an empty four-slot array when nothing has set it yet.
 */
package me.quanebex.matrix.api.exception;

public class UnknowMinecraftVersionException extends RuntimeException {
    private static String[] flowState;

    static {
        if (getFlowState() == null) {
            setFlowState(new String[4]);
        }
    }

    public UnknowMinecraftVersionException(String message) {
        super(message);
    }

    public UnknowMinecraftVersionException() {
        super();
    }

    public static void setFlowState(String[] flowState) {
        UnknowMinecraftVersionException.flowState = flowState;
    }

    public static String[] getFlowState() {
        return flowState;
    }
}
