/*
 * Immutable holder pairing a RotationSnapshot with three doubles.
 */
package me.quanebex.matrix;

public class RotationPair {
    private final double valueA, valueC, valueD;
    private final RotationSnapshot rotation;

    public double getValueD() {
        return valueD;
    }

    public RotationSnapshot getRotation() {
        return rotation;
    }

    public double getValueA() {
        return valueA;
    }

    public double getValueC() {
        return valueC;
    }

    /**
     * Arguments arrive as snapshot, C, A, D; swapping two doubles still compiles.
     */
    public RotationPair(RotationSnapshot rotation, double valueC, double valueA, double valueD) {
        this.rotation = rotation;
        this.valueC = valueC;
        this.valueA = valueA;
        this.valueD = valueD;
    }
}
