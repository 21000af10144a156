/*
 * Caches the result of a two-argument function and recomputes it only after a set number of cached
 * calls, whether or not the arguments changed.
 */
package me.quanebex.matrix;

import java.util.function.BiFunction;

public class MemoizingFunction<A, B, R> {
    private BiFunction<A, B, R> function;
    private int interval;
    private int callCount = 0;
    private R cachedResult = null;

    public MemoizingFunction(final BiFunction<A, B, R> function, final int interval) {
        this.function = function;
        this.interval = interval;
    }

    /**
     * Demo loop that calls compute every 500 ms and never ends.
     */
    public static void main(String[] args) {
        final MemoizingFunction<Integer, Integer, Double> memo = new MemoizingFunction<Integer, Integer, Double>((a, b) -> (double)(a + b), 2);
        while(true) {
            memo.compute(1, 2);
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public R compute(final A a, final B b) {
        // A null result is never treated as cached, so a function that returns null runs on every
        // call.
        if (this.cachedResult == null) {
            this.cachedResult = this.function.apply(a, b);
            return this.cachedResult;
        }
        // With an interval of 2, the first call computes, the next two return the cache, and the
        // fourth recomputes and resets the counter.
        if (this.callCount++ < this.interval) {
            return this.cachedResult;
        }
        this.cachedResult = this.function.apply(a, b);
        this.callCount = 0;
        return this.cachedResult;
    }
}
