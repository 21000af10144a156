/*
 * Edges of an area tied to the Shape that owns them, holding minimum and maximum X and a minimum
 * Z.
 */
package me.quanebex.matrix;

public class Bounds {

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public Shape getOwner() {
        return owner;
    }

    private final Shape owner;
    private final double minX;
    private final double maxX;
    private final double minZ;

    /**
     * Arguments run owner, minX, minZ, maxX; swapping minZ and maxX still compiles.
     */
    public Bounds(Shape owner, double minX, double minZ, double maxX) {
        this.owner = owner;
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
    }

    public double getMinZ() {
        return minZ;
    }
}
