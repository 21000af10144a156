/*
 * Holds a double magnitude and a long count, set only in the constructor, and gives the pair value
 * equality: equals and hashCode both cover the two fields.
 */
package me.quanebex.matrix;

public class DoubleLongPair {
    private long count;
    private double magnitude;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DoubleLongPair)) {
            return false;
        }
        DoubleLongPair other = (DoubleLongPair) o;
        // canEqual lets a subclass that overrides it refuse equality, so both sides must agree
        // before the fields are compared.
        if (!other.canEqual(this)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches
        // hashCode hashing the raw bit pattern.
        if (Double.compare(getMagnitude(), other.getMagnitude()) != 0) {
            return false;
        }
        return getCount() == other.getCount();
    }

    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        long magnitudeBits = Double.doubleToLongBits(getMagnitude());
        // Each 64-bit value is folded to an int by XORing its high and low halves before mixing
        // with the prime.
        result = result * prime + (int) (magnitudeBits >>> 32 ^ magnitudeBits);
        long count = getCount();
        return result * prime + (int) (count >>> 32 ^ count);
    }

    public boolean canEqual(Object other) {
        return other instanceof DoubleLongPair;
    }

    public DoubleLongPair(double magnitude, long count) {
        super();
        this.magnitude = magnitude;
        this.count = count;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public long getCount() {
        return count;
    }
}
