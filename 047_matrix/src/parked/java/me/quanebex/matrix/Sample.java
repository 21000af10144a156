/*
 * Immutable triple of two doubles and a timestamp, with Lombok-generated getters and value
 * equality.
 */
package me.quanebex.matrix;

import lombok.Getter;

@Getter
public class Sample
{
    private double primary;
    private double secondary;
    private long timestamp;

    public Sample(double primary, double secondary, long timestamp) {
        this.primary = primary;
        this.secondary = secondary;
        this.timestamp = timestamp;
    }

    public boolean canEqual(Object other) {
        return other instanceof Sample;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Sample)) {
            return false;
        }
        Sample other = (Sample) o;
        // Asking the other object lets a subclass that overrides canEqual refuse equality with a
        // plain Sample, which keeps equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // bit patterns that hashCode uses.
        if (Double.compare(getPrimary(), other.getPrimary()) != 0) {
            return false;
        }
        if (Double.compare(getSecondary(), other.getSecondary()) != 0) {
            return false;
        }
        return getTimestamp() == other.getTimestamp();
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        long primaryBits = Double.doubleToLongBits(getPrimary());
        // Each 64-bit value is folded to 32 bits by XOR of its high and low halves, so a timestamp
        // of 1 contributes 1. The result grows as result*59 + part.
        result = result * PRIME + (int) (primaryBits >>> 32 ^ primaryBits);
        long secondaryBits = Double.doubleToLongBits(getSecondary());
        result = result * PRIME + (int) (secondaryBits >>> 32 ^ secondaryBits);
        long time = getTimestamp();
        result = result * PRIME + (int) (time >>> 32 ^ time);
        return result;
    }
}
