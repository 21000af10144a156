/*
 * Immutable pairing of a BoxPoint with three per-axis doubles, set once in the constructor and
 * only read through getters.
 */
package me.quanebex.matrix;

public class BoxSample {
    private final double dy;
    private final BoxPoint point;
    private final double dz;
    private final double dx;

    public BoxSample(BoxPoint p, double dx, double dy, double dz) {
        this.point = p;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public double getDy() {
        return this.dy;
    }

    public double getDx() {
        return this.dx;
    }

    public double getDz() {
        return this.dz;
    }

    public BoxPoint getPoint() {
        return this.point;
    }
}
