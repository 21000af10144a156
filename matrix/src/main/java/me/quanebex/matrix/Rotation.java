/*
 * Holds yaw, pitch, roll and zoom set once by the constructor; no method changes them after that.
 * Every component has both an instance getter and a static getter taking the Rotation, and
 * angleDistance compares two rotations as one averaged number.
 */
package me.quanebex.matrix;

/**
 * Represents a rotation in 3D space.
 */
public class Rotation {

	private double roll;
    private double yaw;
    private double pitch;
    private double zoom;

    public double getZoom() {
		return zoom;
	}
    
	public static double getYaw(final Rotation rotation) {
		return rotation.yaw;
	}

    public double getYaw() {
		return yaw;
	}
    
	public double getPitch() {
		return pitch;
	}

	public Rotation(final double yaw, final double pitch, final double roll, final double zoom) {
		this.yaw = yaw;
		this.pitch = pitch;
		this.roll = roll;
		this.zoom = zoom;
	}

	public static double getPitch(final Rotation rotation) {
		return rotation.pitch;
	}

	public static double getRoll(final Rotation rotation) {
		return rotation.roll;
	}

	public double getRoll() {
		return roll;
	}

	public static double getZoom(final Rotation rotation) {
		return rotation.zoom;
	}

	public double angleDistance(final Rotation rotation) {

		// Each component's difference is scaled by 180; roll compares magnitudes only.

		double yawRange   = (Math.abs(this.yaw - rotation.yaw)) / 180;
		double pitchRange = (Math.abs(this.pitch - rotation.pitch)) / 180;
		double rollRange = (Math.abs(Math.abs(this.roll) - Math.abs(rotation.roll))) / 180;
		double zoomRange =  (Math.abs(this.zoom - rotation.zoom)) / 180;

		// The average of the four scaled gaps: yaw 90 against 0 with the rest equal gives 0.5 / 4
		// = 0.125, while roll 30 against -30 adds nothing because only magnitudes are compared.
		return (yawRange + pitchRange + rollRange + zoomRange) / 4;
	}
}
