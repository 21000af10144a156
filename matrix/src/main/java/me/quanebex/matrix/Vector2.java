/*
 * Holds a fixed pair of horizontal and vertical float values, read through getters.
 */
package me.quanebex.matrix;

public class Vector2 {

    private float horizontal, vertical;

    public Vector2(float horizontal, float vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    /**
     * Static form of getVertical that reads the field of the given instance, so a null argument
     * throws NullPointerException.
     */
    public static float getVertical(final Vector2 vector2) {
        return vector2.vertical;
    }

    public float getVertical() {
        return this.vertical;
    }

    public float getHorizontal() {
        return this.horizontal;
    }
}
