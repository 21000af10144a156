/*
 * Immutable float pair compared by value.
 */
package me.quanebex.matrix;

public class FloatPoint {
    private float x, y;

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FloatPoint)) return false;
        final FloatPoint other = (FloatPoint) o;
        // A subclass overriding canEqual can refuse equality with a plain FloatPoint, which keeps
        // equals symmetric.
        if (!other.canEqual(this)) return false;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // floatToIntBits in hashCode.
        if (Float.compare(this.getX(), other.getX()) != 0) return false;
        if (Float.compare(this.getY(), other.getY()) != 0) return false;
        return true;
    }

    public boolean canEqual(final Object other) {
        return other instanceof FloatPoint;
    }

    @Override
    public int hashCode() {
        int result;
        result = 1;
        result = result * 59 + Float.floatToIntBits(this.getX());
        result = result * 59 + Float.floatToIntBits(this.getY());
        return result;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
