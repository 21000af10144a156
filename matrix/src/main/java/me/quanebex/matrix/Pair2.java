/*
 * Generic holder for two values; Lombok's equals and hashCode compare both fields.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class Pair2<A,B> {
    /**
     * Public and mutable: reassigning a field after storing the pair in a hash set or map changes
     * its hash.
     */
    public A valueA;
    public B valueB;

    public Pair2(A valueA, B valueB) {
        this.valueA = valueA;
        this.valueB = valueB;
    }


    public A getValueA() {
        return valueA;
    }

    public B getValueB() {
        return valueB;
    }

    /**
     * A demo
     */
    private static class PairDemo {
        /**
         * Prints 0.1 then 1, the values createPair stores.
         */
        public static void main(String[] args) {
            final Pair2<Double,Integer> result = createPair();

            System.out.println(result.valueA);
            System.out.println(result.valueB);
        }

        private static Pair2<Double,Integer> createPair() {
            return new Pair2<>(0.1d,1);
        }
    }
}
