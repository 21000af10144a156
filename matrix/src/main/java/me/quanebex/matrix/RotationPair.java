package me.quanebex.matrix;

/**
 * A rotation (yaw and pitch) together with a yaw offset and a pitch offset.
 */
public class RotationPair {

	/**
	 * Yaw value
	 */
	private double yaw;

	/**
	 * Pitch value
	 */
	private double pitch;

	// Offsets:

	/**
	 * Yaw offset value
	 */
	private double yawOffset;

	/**
	 * Pitch offset value
	 */
	private double pitchOffset;

	/**
	 * Constructs a rotation pair.
	 */
	public RotationPair(double yaw, double pitch, double yawOffset, double pitchOffset) {
		this.yaw = yaw;
		this.pitch = pitch;
		this.yawOffset = yawOffset;
		this.pitchOffset = pitchOffset;
	}

	public double getPitch() {
		return pitch;
	}

	/**
	 * Calculates the mean of the differences to the other pair.
	 * <p>
	 * The yaw, pitch, yaw offset and pitch offset differences are each
	 * divided by 180 and then averaged. Yaw offsets are compared by their
	 * absolute values only.
	 *
	 * @param other the rotation pair to compare with
	 * @return the angle difference
	 */
	public double angleDistance(RotationPair other) {
		return (Math.abs(
				this.yaw - other.yaw) / 180.0 + // get the difference from one angle to the other
				Math.abs(this.pitch - other.pitch) / 180.0 +
				Math.abs(Math.abs(this.yawOffset) - Math.abs(other.yawOffset)) / 180.0 +
				Math.abs(this.pitchOffset - other.pitchOffset) / 180.0
		) / 4;
	}

	public double getYaw() {
		return yaw;
	}

	public double getPitchOffset() {
		return pitchOffset;
	}

	public static double yawOf(RotationPair p) {
		return p.yaw;
	}

	public static double pitchOf(RotationPair p) {
		return p.pitch;
	}

	public double getYawOffset() {
		return yawOffset;
	}

	public static double pitchOffsetOf(RotationPair p) {
		return p.pitchOffset;
	}

	public static double yawOffsetOf(RotationPair p) {
		return p.yawOffset;
	}
}
