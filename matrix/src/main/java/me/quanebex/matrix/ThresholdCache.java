/*
 * Memoizes a two-argument function, recomputing only after the cached result has been served a set
 * number of times; arguments passed between recomputes are ignored.
 */
package me.quanebex.matrix;

import java.util.function.BiFunction;

public class ThresholdCache<A, B, R> {

    private R cached;
    private int callCount;
    private BiFunction<A, B, R> function;
    private int threshold;

    public ThresholdCache(BiFunction<A, B, R> sup, int threshold) {
        super();
        this.callCount = 0;
        this.cached = null;
        this.function = sup;
        this.threshold = threshold;
    }

    /**
     * With threshold 2, call 1 computes, calls 2 and 3 return the cache, and call 4 finds
     * callCount 2, recomputes and resets it to 0. A null result is never kept, so it recomputes
     * every call.
     */
    public R compute(A a, B b) {
        if (this.cached == null) {
            this.cached = this.function.apply(a, b);
            return cached;
        }

        if (this.callCount++ < this.threshold) {
            return this.cached;
        }

        this.cached = this.function.apply(a, b);
        this.callCount = 0;

        return this.cached;

    }

    /**
     * Same backward alternating XOR as ConfigFile.xorChars, but with 76 on the last character and
     * 86 on the one before.
     */
    public static String xorChars(String s) {
        int ix = s.length();
        char o[] = new char[ix];
        int ai = ix - 1;
        // walk from the end, alternating between the two keys
        while (ai >= 0) {
            o[ai] = (char) (s.charAt(ai) ^ 76);
            ai -= 1;
            if (ai < 0) {
                break;
            }
            o[ai] = (char) (s.charAt(ai) ^ 86);
            ai -= 1;
        }
        return new String(o);
    }

    /**
     * Loops forever, calling compute every 500 ms, so the sum runs on every third call.
     */
    public static void main(String[] args) {
        ThresholdCache<Integer, Integer, Double> t1 = new ThresholdCache<Integer, Integer, Double>((s, v) -> {
            return (double) (s + v);
        }, 2);
        while (true) {
            t1.compute(1, 2);

            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
