/*
 * Immutable interval with minimum, maximum and center values owned by a Sector. It has the same
 * shape as Bounds but points to a Sector instead of a BoundsSector.
 */
package me.quanebex.matrix;

public class Range {
    private final double minValue;
    private final double centerValue;
    private final Sector owner;
    private final double maxValue;

    public double getCenterValue() {
        return this.centerValue;
    }

    public Sector getOwner() {
        return this.owner;
    }

    public double getMinValue() {
        return this.minValue;
    }

    public double getMaxValue() {
        return this.maxValue;
    }

    /**
     * Takes min, max and then center, with no check that the values are ordered.
     */
    public Range(Sector owner, double minValue, double maxValue, double centerValue) {
        this.owner = owner;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.centerValue = centerValue;
    }
}
