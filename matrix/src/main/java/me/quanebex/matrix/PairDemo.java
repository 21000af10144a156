/*
 * Builds a Pair of 0.1 and 1, then prints each field on its own line, read straight from the
 * public fields.
 */
package me.quanebex.matrix;

public class PairDemo {
  private PairDemo(){}

  private static Pair<Double, Integer> createPair() {
    return new Pair<Double, Integer>(.1d, 1);
  }

  public static void main(String[] args) {
    Pair<Double, Integer> pair = createPair();
    System.out.println(pair.first);
    System.out.println(pair.second);
  }
}
