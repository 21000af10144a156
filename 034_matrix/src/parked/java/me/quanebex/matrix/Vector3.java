package me.quanebex.matrix;

public class Vector3 {

	private final VectorParent parent;

	private final double y;

	private final double x;

	private final double z;


	/**
	 * The arguments run y, x, z, not x, y, z; swapping the first two numbers silently transposes
	 * the vector.
	 */
	public Vector3(VectorParent parent, double y, double x, double z) {
		this.parent = parent;
		this.y = y;
		this.x = x;
		this.z = z;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}

	public VectorParent getParent() {
		return this.parent;
	}

}
