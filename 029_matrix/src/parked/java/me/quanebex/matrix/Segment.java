/*
 * Immutable value pairing a SegmentOwner with x, y and z coordinates; every field is final and set
 * once by the constructor, and only getters expose them.
 */
package me.quanebex.matrix;

public class Segment {
	private final SegmentOwner owner;
	private final double z;
	private final double y;
	private final double x;
	public double getY() {
		return y;
	}

	public SegmentOwner getOwner() {
		return owner;
	}

	public double getX() {
		return x;
	}

	public Segment(final SegmentOwner owner, final double x, final double y, final double z) {
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getZ() {
		return z;
	}
}
