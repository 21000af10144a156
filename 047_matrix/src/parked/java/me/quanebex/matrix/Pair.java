/*
 * Generic two-value holder with public mutable fields. Its equality and hash depend on both
 * fields, so a pair used as a map key must not change while stored.
 */
package me.quanebex.matrix;

public class Pair<A, B> {

    public A first;

    public B second;

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Pair)) return false;
        final Pair<?, ?> other = (Pair<?, ?>) o;
        // canEqual lets a subclass that overrides it refuse equality, which keeps equals symmetric
        // between a Pair and such a subclass.
        if (!other.canEqual((Object) this)) return false;
        final Object this$first = this.getFirst();
        final Object other$first = other.getFirst();
        // A null field matches only a null field.
        if (this$first == null ? other$first != null : !this$first.equals(other$first)) return false;
        final Object this$second = this.getSecond();
        final Object other$second = other.getSecond();
        if (this$second == null ? other$second != null : !this$second.equals(other$second)) return false;
        return true;
    }

    public A getFirst() {
        return first;
    }

    public Pair(final A first, final B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $first = this.getFirst();
        // Folds each field's hash in with multiplier 59 and uses 43 for null. For example, two
        // null fields give (1*59+43)*59+43 = 6061.
        result = result * PRIME + ($first == null ? 43 : $first.hashCode());
        final Object $second = this.getSecond();
        result = result * PRIME + ($second == null ? 43 : $second.hashCode());
        return result;
    }

    public boolean canEqual(final Object other) {
        return other instanceof Pair;
    }
}
