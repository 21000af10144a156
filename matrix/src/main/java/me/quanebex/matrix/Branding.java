package me.quanebex.matrix;

/**
 * The licence state the plug-in shows: whether the licence server confirmed the licence, and until when.
 */
public class Branding {
    public static boolean licensed;
    public static String date;
    /** The licence level the licence server gave; none while unconfirmed. */
    public static int level;
}
