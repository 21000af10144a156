/*
 * Names the three coordinate axes as enum constants X, Y and Z.
 */
package me.quanebex.matrix;

public enum Axis {
    X, Y, Z
}
