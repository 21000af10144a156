/*
 * Immutable pair of floats with value equality on x and y.
 */
package me.quanebex.matrix;

public class Size2f {
    private float x;
    private float y;


    public Size2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * equals calls the other object's canEqual, so a subclass that overrides it to refuse a Size2f
     * keeps equality symmetric.
     */
    public boolean canEqual(Object other) {
        return other instanceof Size2f;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // floatToIntBits and Float.compare agree, so 0.0f and -0.0f count as different and NaN
        // counts as equal to NaN in both hashCode and equals.
        result = result * 59 + Float.floatToIntBits(getX());
        result = result * 59 + Float.floatToIntBits(getY());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Size2f)) return false;

        Size2f other = (Size2f) o;
        if (!other.canEqual(this)) return false;
        if (Float.compare(getX(), other.getX()) != 0) return false;
        return Float.compare(getY(), other.getY()) == 0;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

}
