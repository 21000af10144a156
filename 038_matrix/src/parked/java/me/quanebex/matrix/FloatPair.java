/*
 * Holds two floats set once by the constructor, read through instance getters or the static
 * secondOf.
 */
package me.quanebex.matrix;

public class FloatPair {
    private float first;
    private float second;

    public float getFirst() {
        return this.first;
    }

    public float getSecond() {
        return this.second;
    }

    public static float secondOf(FloatPair p) {
        return p.second;
    }

    public FloatPair(float first, float second) {
        this.first = first;
        this.second = second;
    }
}
