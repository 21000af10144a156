/*
 * Stores a yaw, pitch, roll and scale, and scores how far apart two rotations are as the mean of
 * their per-field absolute differences, each divided by 180.
 */
package me.quanebex.matrix;

public class Rotation {
    private double yaw, pitch, scale, roll;

    public double getYaw() {
        return yaw;
    }

    public double getPitch() {
        return pitch;
    }

    public double getRoll() {
        return roll;
    }

    public Rotation(double yaw, double pitch, double roll, double scale) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.scale = scale;
    }

    public double getScale() {
        return this.scale;
    }

    public double angleDistance(Rotation otherRot) {
        double yawDiff = Math.abs(((this.yaw - otherRot.yaw) / 180.0));
        double pitchDiff = Math.abs(((this.pitch - otherRot.pitch) / 180.0));
        // Roll is compared by magnitude only, so rolls of 30 and -30 count as equal.
        double rollDiff = Math.abs((((Math.abs(this.roll) - Math.abs(otherRot.roll)) / 180.0)));
        double scaleDiff = Math.abs(((this.scale - otherRot.scale) / 180.0));

        // Example: yaw 90 against 0 with everything else equal gives 0.5 / 4 = 0.125.
        return (yawDiff + pitchDiff + rollDiff + scaleDiff) / 4;
    }
}
