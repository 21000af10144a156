/*
 * Immutable holder of a sample grid with its minimum, maximum and average, all set once in the
 * constructor and only read through getters.
 */
package me.quanebex.matrix;

public class RangeSample {
    private final SampleGrid grid;
    private final double minimum;
    private final double maximum;
    private final double average;

    public RangeSample(SampleGrid grid, double minimum, double maximum, double average) {
        this.grid = grid;
        this.minimum = minimum;
        this.maximum = maximum;
        this.average = average;
    }

    public SampleGrid getGrid() {
        return grid;
    }

    public double getMaximum() {
        return maximum;
    }

    public double getAverage() {
        return average;
    }

    public double getMinimum() {
        return minimum;
    }
}
