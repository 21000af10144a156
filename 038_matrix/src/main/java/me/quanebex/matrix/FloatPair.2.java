package me.quanebex.matrix;

import lombok.Getter;

@Getter
public class FloatPair {
    private float x;
    private float y;

    public FloatPair(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean canEqual(Object o) {
        return o instanceof FloatPair;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FloatPair)) {
            return false;
        }
        FloatPair other = (FloatPair) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f. This matches
        // floatToIntBits in hashCode, so equal pairs always hash alike.
        if (Float.compare(getX(), other.getX()) != 0) {
            return false;
        }
        return Float.compare(getY(), other.getY()) == 0;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 59 + Float.floatToIntBits(getX());
        return result * 59 + Float.floatToIntBits(getY());
    }
}
