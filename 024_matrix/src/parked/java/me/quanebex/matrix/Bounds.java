/*
 * Immutable record of a numeric interval: a minimum, a maximum and a separate center value, tied
 * to the BoundsSector that owns it. All four fields are set once in the constructor and are only
 * read afterwards.
 */
package me.quanebex.matrix;

public class Bounds {
    private final double minValue;
    private final double centerValue;
    private final BoundsSector owner;
    private final double maxValue;

    public double getMinValue() {
        return this.minValue;
    }

    public BoundsSector getOwner() {
        return this.owner;
    }

    public double getCenterValue() {
        return this.centerValue;
    }

    /**
     * Arguments come in min, max, center order, which differs from the field order. Nothing checks
     * that min is at most max or that center lies between them.
     */
    public Bounds(BoundsSector owner, double minValue, double maxValue, double centerValue) {
        this.owner = owner;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.centerValue = centerValue;
    }

    public double getMaxValue() {
        return this.maxValue;
    }
}
