/*
 * Holds four doubles and scores how far apart two instances are.
 */
package me.quanebex.matrix;

public class Rotation {
    /**
     * Arguments arrive in the order A, D, B, C.
     */
    public Rotation(double valueA, double valueD, double valueB, double valueC) {
        this.valueA = valueA;
        this.valueD = valueD;
        this.valueB = valueB;
        this.valueC = valueC;
    }

    public double getValueC() {
        return valueC;
    }

    public double getValueD() {
        return valueD;
    }

    public double getValueA() {
        return valueA;
    }

    /**
     * Each difference is divided by 180 and the four results are averaged; B is compared by
     * absolute value, so its sign is ignored. Example: A differs by 90 and the rest match, giving
     * (0.5 + 0 + 0 + 0) / 4 = 0.125.
     */
    public double distanceTo(Rotation another){
        return (Math.abs(valueA-another.valueA)/180D +
                Math.abs(valueD-another.valueD)/180D +
                Math.abs(Math.abs(valueB)-Math.abs(another.valueB))/180D +
                Math.abs(valueC-another.valueC)/180D) / 4D;
    }

    private double valueA,valueD,valueB,valueC;

    public double getValueB() {
        return valueB;
    }
}
