/*
 * Immutable yaw and pitch pair; Lombok supplies getYaw beside the hand-written getPitch.
 */
package me.quanebex.matrix;

import lombok.Getter;

@Getter
public class Rotation {
	private float yaw;
	
	private float pitch;
	
	public Rotation(float yaw, float pitch) {
		this.yaw = yaw;
		this.pitch = pitch;
	}
	
	public float getPitch() {
		return pitch;
	}
}
