package me.quanebex.matrix;

/**
 * The flow state the checks read before their work: set (not null) on a normal run; a check meets null only on a
 * path the code does not take.
 */
public class CheckContext {
    private static String state = "";

    public static String getState() {
        return state;
    }
}
