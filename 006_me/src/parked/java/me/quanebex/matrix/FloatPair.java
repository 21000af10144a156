package me.quanebex.matrix;

/**
 * Holds two floats set once in the constructor; there are no setters, so the values can only be
 * read through the getters or the static peekSecondValue.
 */
public class FloatPair {
    private float firstValue;
    private float secondValue;

    public float getFirstValue() {
        return firstValue;
    }

    public float getSecondValue() {
        return secondValue;
    }
    public static float peekSecondValue(FloatPair floatPair) {
        return floatPair.secondValue;
    }

    public FloatPair(float firstValue, float secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
