/*
 * Standalone entry point that builds a Pair of 0.1 and 1 and prints each value.
 */
package me.quanebex.matrix;

public class PairDemo {
	private PairDemo() {
	}
	
	public static void main(String[] args) {
		final Pair<Double, Integer> pair = createPair();
		System.out.println(pair.first);
		System.out.println(pair.second);
	}
	
	private static Pair<Double, Integer> createPair() {
		return new Pair<>(0.1, 1);
	}
}
