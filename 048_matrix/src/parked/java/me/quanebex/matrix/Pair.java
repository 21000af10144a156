/*
 * An immutable pair of two values of any types, with value equality and a matching hash code. Both
 * slots may be null and are compared null-safely.
 */
package me.quanebex.matrix;

public class Pair<A, B> {
    private A first;
    private B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Pair)) return false;
        final Pair<?, ?> other = (Pair<?, ?>) o;
        // The canEqual check lets a subclass that overrides canEqual refuse equality with a plain
        // Pair, keeping equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$first = this.getFirst();
        final Object other$first = other.getFirst();
        if (this$first == null ? other$first != null : !this$first.equals(other$first)) return false;
        final Object this$second = this.getSecond();
        final Object other$second = other.getSecond();
        if (this$second == null ? other$second != null : !this$second.equals(other$second)) return false;
        return true;
    }

    public boolean canEqual(final Object other) {
        return other instanceof Pair;
    }

    @Override
    public int hashCode() {
        // Folds both hashes with multiplier 59, using 43 for a null slot; for example two nulls
        // give (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $first = this.getFirst();
        result = result * PRIME + ($first == null ? 43 : $first.hashCode());
        final Object $second = this.getSecond();
        result = result * PRIME + ($second == null ? 43 : $second.hashCode());
        return result;
    }

    public A getFirst() {
        return this.first;
    }

    public B getSecond() {
        return this.second;
    }
}
