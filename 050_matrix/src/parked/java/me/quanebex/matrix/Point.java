/*
 * Immutable 3D coordinate tied to its owning PointOwner; Lombok's @Getter generates the accessors
 * for all four fields.
 */
package me.quanebex.matrix;

import lombok.Getter;

@Getter
public class Point {
    private final PointOwner parent;
    private final double x;
    private final double y;
    private final double z;

    public Point(PointOwner parent, double x, double y, double z){
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
