/*
 * Runnable example that builds a Pair<Double, Integer> and prints its fields through the raw type,
 * printing 0.1 then 1.
 */
package me.quanebex.matrix;

public class PairDemo {

    /**
     * 创建一个 Pair 实例。
     * 类型是 Pair<Double, Integer>。
     */
    private static Pair<Double, Integer> createPair() {
        return new Pair<Double, Integer>(0.1, 1);
    }

    private PairDemo() {}

    public static void main(String[] args) {
        Pair pair = PairDemo.createPair();
        System.out.println(pair.first);
        System.out.println(pair.second);
    }
}
