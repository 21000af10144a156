/*
 * An x, y, z triple tied to a VectorOwner parent, with all fields final and set in the
 * constructor. equals is not overridden, so two entries are equal only when identical.
 */
package me.quanebex.matrix;

public class Vector3Entry {
    private final double y;
    private final double z;

    public double getY() {
        return this.y;
    }

    public double getX() {
        return this.x;
    }

    public double getZ() {
        return this.z;
    }

    private final VectorOwner parent;
    private final double x;

    public VectorOwner getParent() {
        return this.parent;
    }

    public Vector3Entry(VectorOwner parent, double x, double y, double z){
        this.parent = parent;
        this.x = x; this.y = y; this.z = z;
    }
}
