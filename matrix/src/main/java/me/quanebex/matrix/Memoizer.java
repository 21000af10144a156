/*
 * Caches a two-argument function's result and recomputes it after a set number of calls; main
 * calls it forever with a fixed sum every half second.
 */
package me.quanebex.matrix;

import java.util.function.BiFunction;

public class Memoizer<A, B, R> {
	private R cachedValue = null;

	private BiFunction<A, B, R> function;

	private int callCount = 0;

	private int refreshInterval;

	public R compute(A a, B b) {
		if (this.cachedValue == null) {
			this.cachedValue = this.function.apply(a, b);
		} else if (this.callCount++ >= this.refreshInterval) {
			R newValue = this.function.apply(a, b);
			this.cachedValue = newValue;
			this.callCount = 0;
			return newValue;
		}
		return cachedValue;
	}

	public Memoizer(BiFunction<A, B, R> function, int refreshInterval) {
		this.function = function;
		this.refreshInterval = refreshInterval;
	}


	public static void main(String[] args) {
		Memoizer<Integer, Integer, Double> memo = new Memoizer<Integer, Integer, Double>((a, b) -> {

			double result = (double) (a + b);
			return result;

		}, 2);
		for(;;) {
			memo.compute(1, 2);

			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
}
