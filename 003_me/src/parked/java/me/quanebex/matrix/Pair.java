/*
 * Holds two values of independent types; Lombok generates getters, a first-then-second
 * constructor, and equality and hashing over both fields.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class Pair<A, B> {
    public A first;
    public B second;

    private static class TestClass {
        public static void main(String[] args) {
            Pair<Double, Integer> pair = createPair();
            System.out.println(pair.first);
            System.out.println(pair.second);
        }

        private static Pair<Double, Integer> createPair() {
            // Autoboxing turns 0.1 and 1 into Double and Integer, matching the declared type
            // arguments.
            return new Pair<>(0.1, 1);
        }
    }
}
