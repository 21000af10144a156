package me.quanebex.matrix;

import lombok.Getter;

/**
 * Only getters are generated. With no setters, both values stay fixed after construction.
 */
@Getter
public class FloatPair {

	public FloatPair(float x, float y) {
		this.x = x;
		this.y = y;
	}

	private float x,y;

}
