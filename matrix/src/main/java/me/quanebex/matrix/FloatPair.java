/*
 * Pair of floats with no setters, whose equals and hashCode compare values bit-consistently so the
 * pair can serve as a hash key.
 */
package me.quanebex.matrix;

public class FloatPair {
    private float x;
    private float y;

    public float getX() {
        return this.x;
    }

    public FloatPair(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getY() {
        return this.y;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        // floatToIntBits maps every NaN to one value and separates 0.0f from -0.0f, just as
        // Float.compare in equals does, so equal pairs always hash alike.
        result = result * 59 + Float.floatToIntBits(getX());
        result = result * 59 + Float.floatToIntBits(getY());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof FloatPair))
            return false;
        FloatPair other = (FloatPair)o;
        // A subclass overriding canEqual can refuse equality with a plain FloatPair, which keeps
        // equals symmetric.
        if (!other.canEqual(this))
            return false;
        if (Float.compare(getX(), other.getX()) != 0)
            return false;
        return (Float.compare(getY(), other.getY()) == 0);
    }

    public boolean canEqual(Object other) {
        return other instanceof FloatPair;
    }
}
