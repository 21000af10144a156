/*
 * Mutable two-field tuple whose equals and hashCode compare key and value through their own
 * equals, with two nulls counting as equal. hashCode starts at 1 and folds in each field with
 * multiplier 59, using 43 for null. A nested TestClass builds a sample pair and prints it.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class Pair<A, B> {
    public A key;
    public B value;

    /**
     * Lets a subclass refuse equality with plain pairs.
     */
    public boolean canEqual(Object other) {
        return other instanceof Pair;
    }

    public A getKey() {
        return key;
    }

    public B getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object thisKey = getKey();
        // With both fields null: (1*59+43)*59+43 = 6061.
        result = result * 59 + (thisKey == null ? 43 : thisKey.hashCode());
        Object thisValue = getValue();
        result = result * 59 + (thisValue == null ? 43 : thisValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        // Asked of the other object, so equality holds only if both sides accept.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisKey = getKey();
        Object otherKey = other.getKey();
        if (thisKey == null ? otherKey != null : !thisKey.equals(otherKey)) {
            return false;
        }
        Object thisValue = getValue();
        Object otherValue = other.getValue();
        return thisValue == null ? otherValue == null : thisValue.equals(otherValue);
    }

    private static class TestClass {
        private static Pair<Double, Integer> create() {
            return new Pair<>(0.1, 1);
        }

        public static void main(String[] args) {
            Pair<Double,Integer> pair = create();
            System.out.println(pair.key);
            System.out.println(pair.value);
        }
    }
}
