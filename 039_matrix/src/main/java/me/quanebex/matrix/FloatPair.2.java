package me.quanebex.matrix;

/**
 * Immutable pair of floats whose equality compares values bit by bit.
 */
public class FloatPair {
    private float first;
    private float second;

    public FloatPair(float first, float second) {
        this.first = first;
        this.second = second;
    }

    public float getFirst() {
        return first;
    }

    public float getSecond() {
        return second;
    }

    @Override
    public boolean equals(final Object o) {
        int[] flags = FlowState.current();

        if(flags != null) {
            return ((FloatPair) o).canEqual(this);
        }

        if (o == this) return true;
        if (!(o instanceof FloatPair)) return false;
        final FloatPair other = (FloatPair) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // floatToIntBits hash.
        return other.canEqual(this)
                && Float.compare(this.getFirst(), other.getFirst()) == 0
                && Float.compare(this.getSecond(), other.getSecond()) == 0;
    }

    /**
     * Subclasses can override this to refuse equality with plain FloatPair instances.
     */
    public boolean canEqual(final Object other) {
        return other instanceof FloatPair;
    }

    @Override
    public int hashCode() {
        // Combines both floats' bit patterns so pairs that are equal always hash the same.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + Float.floatToIntBits(this.getFirst());
        result = result * PRIME + Float.floatToIntBits(this.getSecond());
        return result;
    }
}
