package me.quanebex.matrix;

/**
 * Holds one immutable per-axis displacement together with the MoveTracker it belongs to; every
 * value is fixed at construction and only read afterwards.
 */
public class MoveDelta {
    private final double deltaX;
    private final double deltaY;
    private final double deltaZ;
    private final MoveTracker parent;

    public MoveDelta(MoveTracker parent, double x, double y, double z) {
        this.parent = parent;
        this.deltaX = x;
        this.deltaY = y;
        this.deltaZ = z;
    }

    public double getDeltaZ() {
        return deltaZ;
    }

    public double getDeltaY() {
        return deltaY;
    }

    public double getDeltaX() {
        return deltaX;
    }

    public MoveTracker getParent() {
        return parent;
    }
}
