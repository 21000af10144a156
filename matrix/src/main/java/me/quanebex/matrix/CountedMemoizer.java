/*
 * Caches the result of a two-argument function and recomputes it only after a set number of calls
 * have been served from the cache. The static decryptString XORs each character with one of two
 * fixed keys, choosing between them by whether Intrinsics.b() returns a value.
 */
package me.quanebex.matrix;

import java.util.function.BiFunction;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

public class CountedMemoizer<A,B,R> {
    /**
     * Evaluates to 0; it counts cache hits since the last computation.
     */
    private int callCount = (0b011 ^ 0b100 ^ 0b111);
    private R cachedValue = null;
    private final BiFunction<A, B, R> function;
    private final int refreshInterval;

    public CountedMemoizer(BiFunction<A, B, R> function, int refreshInterval) {
        this.function = function;
        this.refreshInterval = refreshInterval;
    }

    public static String decryptString(String s) {
        boolean keysLoaded = Intrinsics.b() != null;
        char[] chars = s.toCharArray();
        int primaryKey = (3 ^ 5) << 4 ^ 5;
        int secondaryKey = 1 << 3 ^ 3;
        int index = chars.length - 1;
        while (index >= 0) {
            // Without loaded keys, every second character counted from the end uses the secondary key
            boolean useSecondary = !keysLoaded && ((chars.length - 1 - index) & 1) == 1;
            chars[index] ^= useSecondary ? secondaryKey : primaryKey;
            index--;
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    public R get(A a, B b) {
        // With loaded cipher keys the memoizer itself is returned
        if (Intrinsics.b() != null) {
            return (R) this;
        }
        // A null result is never kept, so a function returning null runs on every call.
        if (cachedValue == null) {
            cachedValue = function.apply(a, b);
            return cachedValue;
        }
        // Arguments are not compared, so hits ignore a and b; with refreshInterval 2, hits at
        // callCount 0 and 1 return the cache and the next call recomputes.
        if (callCount++ < refreshInterval) {
            return cachedValue;
        }
        cachedValue = function.apply(a, b);
        callCount = 0;
        return cachedValue;
    }
}
