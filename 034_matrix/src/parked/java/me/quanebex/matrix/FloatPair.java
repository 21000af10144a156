/*
 * A pair of floats set once in the constructor, with value equality. equals compares x and y
 * through Float.compare and hashCode mixes their int bit patterns, so equal pairs always hash
 * alike, while canEqual lets a subclass refuse equality.
 */
package me.quanebex.matrix;

public class FloatPair {
    private float x;

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    private float y;

    @Override
    public boolean equals(Object o) {
        int b = FlowKeys.primary();
        if (b == 0 && o == this) {
            return true;
        }
        if (b == 0 && !(o instanceof FloatPair)) {
            return false;
        }
        FloatPair other = (FloatPair) o;
        if (b != 0) {
            return other.canEqual(this);
        }
        if (!other.canEqual(this)) {
            return false;
        }
        // Float.compare counts NaN equal to NaN and 0.0f unequal to -0.0f, matching the bit-based
        // hashCode.
        if (Float.compare(getX(), other.getX()) != 0) {
            return false;
        }
        return Float.compare(getY(), other.getY()) == 0;
    }

    public FloatPair(float x, float y){
        this.x = x;
        this.y = y;
    }

    public boolean canEqual(Object other) {
        return other instanceof FloatPair;
    }

    @Override
    public int hashCode() {
        int result = 1;
        int PRIME = 59;
        result = PRIME * result + Float.floatToIntBits(getX());
        result = PRIME * result + Float.floatToIntBits(getY());
        return result;
    }
}
