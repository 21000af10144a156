/*
 * Immutable pair of float coordinates with getters; the static yOf reads y directly from the given
 * instance, which must not be null.
 */
package me.quanebex.matrix;

public class Point2f {
    private float y;
    private float x;

    public static float yOf(Point2f self) {
        return self.y;
    }

    public Point2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
