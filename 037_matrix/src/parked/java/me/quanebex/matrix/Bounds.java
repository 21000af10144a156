/*
 * Holds a fixed minimum, maximum and step together with the owner they belong to; every field is
 * final and is only read through getters.
 */
package me.quanebex.matrix;

public class Bounds {

	private final double minValue, maxValue;
	
	private final BoundsOwner parent;

	private final double step;
	
	/**
	 * defaultBound becomes the minimum and defaultBound2 the maximum, taken as given, so callers
	 * must pass them in that order.
	 */
	public Bounds(BoundsOwner parent, double defaultBound, double defaultBound2, double step) {
		this.parent = parent;
		this.minValue = defaultBound;
		this.maxValue = defaultBound2;
		this.step = step;
	}

	public double getStep() {
		return this.step;
	}

	public double getMaxValue() {
		return this.maxValue;
	}

	public BoundsOwner getParent() {
		return this.parent;
	}

	public double getMinValue() {
		return this.minValue;
	}
}
