/*
 * Wraps a two-argument function and caches its result, reusing it for a bounded number of calls
 * before recomputing it with the arguments passed at that moment; cached returns ignore their
 * arguments. A static helper also XORs a string's characters.
 */
package me.quanebex.matrix;

import java.util.function.BiFunction;

public class MemoizedOperation<A, B, R> {
    private int callCount;
    private BiFunction<A, B, R> operation;
    private R result;
    private int limit;

    public MemoizedOperation(BiFunction<A, B, R> operation, int limit) {
        this.callCount = 0;
        this.result = null;
        this.operation = operation;
        this.limit = limit;
    }

    public static void main(String[] args) {
        MemoizedOperation<Integer, Integer, Double> memoized_add = new MemoizedOperation<>((a, b) -> (double) (a + b), 2);
        // Runs forever, calling every 500 ms; an interrupt is printed and the loop continues.
        while (true) {
            memoized_add.compute(1, 2);
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    // Returns the cached result, recomputing it once it has been reused more than `limit` times.
    public R compute(A a, B b) {
        // A null result counts as uncomputed, so an operation that returns null is applied on
        // every call.
        if (this.result == null) {
            this.result = this.operation.apply(a, b);
            return this.result;
        }

        // With limit 2, calls two and three return the cache and call four recomputes.
        if (this.callCount++ < this.limit) {
            return this.result;
        }

        this.callCount = 0;
        this.result = this.operation.apply(a, b);
        return this.result;
    }

    // XORs the characters from the last one backwards, alternating between the two keys.
    public static String xorChars(String xorChars) {
        // Shift binds tighter than XOR, so mask is 15 and key is 11.
        int mask = 1 << 3 ^ (2 ^ 5);
        int key = 1 << 3 ^ 3;
        char[] chars = new char[xorChars.length()];

        int i = chars.length - 1;
        while (i >= 0) {
            chars[i] = (char) (xorChars.charAt(i) ^ key);
            i--;
            // Stops on odd lengths; for length 3, indices 2 and 0 use key and index 1 uses mask.
            if (i < 0) {
                break;
            }
            chars[i] = (char) (xorChars.charAt(i) ^ mask);
            i--;
        }
        return new String(chars);
    }
}
