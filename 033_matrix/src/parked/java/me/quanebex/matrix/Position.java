/*
 * Immutable point with three double coordinates and the Lattice it belongs to, all set only by the
 * constructor.
 */
package me.quanebex.matrix;

public class Position {
    private final double x, y, z;
	private final Lattice owner;

	public double getZ() {
		return z;
	}

	public Lattice getOwner() {
		return owner;
	}

	public double getY() {
		return y;
	}

	public double getX() {
		return x;
	}

	public Position(Lattice owner, double x, double y, double z) {
		this.owner = owner;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
