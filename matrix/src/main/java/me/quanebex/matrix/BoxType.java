package me.quanebex.matrix;

/**
 * Which boxes of a block are asked for: those entities collide with, or the outline that a look or a
 * reach hits.
 */
public enum BoxType {
    COLLISION,
    INTERACT
}
