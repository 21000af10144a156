/*
 * Holds two values that are fixed at construction, because no setters exist, and compares pairs by
 * the value of each component.
 */
package me.quanebex.matrix;

public class Pair<A, B> {
    private A first;
    private B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof Pair))
            return false;
        Pair<?, ?> other = (Pair<?, ?>) o;
        // Asking the other object, rather than this one, keeps equality symmetric when a subclass
        // overrides canEqual.
        if (!other.canEqual(this))
            return false;
        Object thisFirst = getFirst();
        Object otherFirst = other.getFirst();
        // A null component equals only another null component.
        if (thisFirst == null ? otherFirst != null : !thisFirst.equals(otherFirst))
            return false;
        Object thisSecond = getSecond();
        Object otherSecond = other.getSecond();
        return thisSecond == null ? otherSecond == null : thisSecond.equals(otherSecond);
    }

    // Lets subclasses refuse equality with plain pairs
    public boolean canEqual(Object o) {
        return o instanceof Pair;
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object thisFirst = getFirst();
        // Each component is mixed in with factor 59, and a null component counts as 43, so equal
        // pairs hash alike; with both components null the result is (1*59+43)*59+43 = 6061.
        result = result * 59 + (thisFirst == null ? 43 : thisFirst.hashCode());
        Object thisSecond = getSecond();
        result = result * 59 + (thisSecond == null ? 43 : thisSecond.hashCode());
        return result;
    }
}
