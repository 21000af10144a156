/*
 * Immutable holder of an owner and three dimensions, all final and set once by the constructor.
 */
package me.quanebex.matrix;

public class Bounds {

    private final Owner owner;
    private final double width;
    private final double height;
    private final double depth;

    /**
     * No check is made here, so zero, negative or null values are stored as given.
     */
    public Bounds(Owner owner, double width, double height, double depth) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public Owner getOwner() {
        return owner;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getDepth() {
        return depth;
    }
}
