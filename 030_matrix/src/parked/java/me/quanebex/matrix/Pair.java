/*
 * Holds two values, with Lombok generating the getters, and compares pairs by value; equals and
 * hashCode both handle null elements explicitly, so pairs can serve as map keys.
 */
package me.quanebex.matrix;

import lombok.Getter;

@Getter
public class Pair<A, B> {
    private A first;
    private B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Pair)) return false;
        Pair<?, ?> other = (Pair<?, ?>) o;
        // Asking the other side through canEqual lets a subclass refuse equality with a plain
        // Pair, keeping equals symmetric.
        if (!other.canEqual(this)) return false;
        Object thisFirst = getFirst();
        Object otherFirst = other.getFirst();
        if (thisFirst == null ? otherFirst != null : !thisFirst.equals(otherFirst)) return false;
        Object thisSecond = getSecond();
        Object otherSecond = other.getSecond();
        return thisSecond == null ? otherSecond == null : thisSecond.equals(otherSecond);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object first = getFirst();
        // Nulls hash as 43, so a pair of two nulls gives (1*59+43)*59+43 = 6061.
        result = result * 59 + (first == null ? 43 : first.hashCode());
        Object second = getSecond();
        result = result * 59 + (second == null ? 43 : second.hashCode());
        return result;
    }

    public boolean canEqual(Object other) {
        return other instanceof Pair;
    }
}
