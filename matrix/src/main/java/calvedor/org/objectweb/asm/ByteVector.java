package calvedor.org.objectweb.asm;

/**
 * Holds the flow flag that the library's classes read.
 */
public class ByteVector {
    // Null on a normal run; nothing in this build sets it.
    private static int[] b;

    public static int[] b() {
        return b;
    }
}
