/*
 * Immutable value pairing a CellOwner with x, y and z coordinates; every field is final and set
 * once by the constructor, and only getters expose them.
 */
package me.quanebex.matrix;

public class Cell {
	private final double z;
	private final CellOwner owner;
	private final double y;
	private final double x;
	public Cell(final CellOwner owner, final double x, final double y, final double z) {
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getY() {
		return y;
	}

	public double getX() {
		return x;
	}

	public CellOwner getOwner() {
		return owner;
	}

	public double getZ() {
		return z;
	}
}
