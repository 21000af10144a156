package me.quanebex.matrix.thirdparty.kotlin.jvm.internal;

/**
 * The flag members that the plug-in's build put into its relocated copy of Kotlin's Intrinsics.
 * The relocated Kotlin library itself calls Kotlin's own kotlin.jvm.internal.Intrinsics.
 */
public class Intrinsics {
    // Null on a normal run; set once a caller has met a state it did not expect.
    private static int[] b;

    public static int[] b() {
        return b;
    }

    public static void b(int[] array) {
        b = array;
    }

    /**
     * Marks a point of the flow; the flag array stays as it is.
     */
    public static void b(String marker) {
    }

    public static boolean c() {
        return b != null;
    }
}
