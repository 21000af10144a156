/*
 * Pair of float coordinates with getters only, so values are fixed at construction.
 */
package me.quanebex.matrix;

public class Point2f {
    private float x,y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Point2f(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
