package matrix;

/**
 * The flow flags of the build that the package's classes read: the flag set is non-zero and the
 * mask zero on a normal run; nothing in this build changes them.
 */
public final class Flags {
    private static int flags = 1;
    private static int mask;

    private Flags() {
    }

    public static int getFlags() {
        return flags;
    }

    public static int getMask() {
        return mask;
    }
}
