/*
 * Immutable pairing of a MovePoint with three per-axis doubles, set once in the constructor and
 * read through getters.
 */
package me.quanebex.matrix;

public class MoveSample {
    private final MovePoint point;

    private final double dz;

    private final double dx;

    private final double dy;

    public MoveSample(MovePoint point, double dx, double dy, double dz) {
        this.point = point;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public double getDx() {
        return this.dx;
    }

    public double getDy() {
        return this.dy;
    }

    public MovePoint getPoint() {
        return this.point;
    }

    public double getDz() {
        return this.dz;
    }
}
