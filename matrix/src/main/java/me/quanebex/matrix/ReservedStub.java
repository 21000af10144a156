/*
 * Empty class with no fields, methods or behavior of its own.
 */
package me.quanebex.matrix;

public class ReservedStub {}
