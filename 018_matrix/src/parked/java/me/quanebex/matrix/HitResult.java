/*
 * Carries one immutable movement classification: a HitType plus three distances, which the
 * knockback check fills with the front, back and nearer-side distances, read back through
 * getDistance, getSecond and getMin.
 */
package me.quanebex.matrix;

public class HitResult {

    private final HitType type;
    private final double second;
    private final double min;

    private final double distance;

    public double getDistance() {
        return distance;
    }

    public HitType getType() {
        return type;
    }

    public HitResult(HitType type, double distance, double second, double min) {
        this.type = type;
        this.distance = distance;
        this.second = second;
        this.min = min;
    }

    public double getMin() {
        return min;
    }

    public double getSecond() {
        return second;
    }
}
