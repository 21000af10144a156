/*
 * Names the three spatial axes, X, Y and Z.
 */
package me.quanebex.matrix;

public enum Axis {
	X,
	Y,
	Z;
}
