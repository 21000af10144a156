package me.quanebex.matrix;

/**
 * Immutable set of x, y and z coordinates tied to a VectorOwner. All four fields are final and
 * only the constructor sets them.
 */
public class Vector3 {

	private final VectorOwner owner;
    private final double x, y, z;
    
    public Vector3(VectorOwner owner, double x, double y, double z) {
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public VectorOwner getOwner() {
		return owner;
	}
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
	public double getZ() {
		return z;
	}
    
}
