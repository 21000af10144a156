/*
 * Names the three coordinate axes X, Y and Z.
 */
package me.quanebex.matrix;

public enum Axis {
	X,
	Y,
	Z;
}
