/*
 * Immutable integer 3D vector that offers only its squared length.
 */
package me.quanebex.matrix;

public class Vector3i {
    private int x;
    private int y;
    private int z;

    /**
     * For example, (1, 2, 2) gives 9.
     */
    public int lengthSquared()
    {
        return (int)(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
    }

    public Vector3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
