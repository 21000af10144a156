/*
 * Holds four angles (yaw, pitch, body yaw, roll) and measures how far two samples are apart as a
 * normalised average.
 */
package me.quanebex.matrix;

public class RotationSample {
    private double yaw;
    private double pitch;
    private double bodyYaw;
    private double roll;

    public RotationSample(double yaw, double pitch, double bodyYaw, double roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.bodyYaw = bodyYaw;
        this.roll = roll;
    }

    /**
     * Each absolute difference is divided by 180 and the four are averaged; body yaw compares
     * magnitudes, ignoring sign. Example: yaw 90 apart, others equal, gives (0.5 + 0 + 0 + 0) / 4
     * = 0.125.
     */
    public double angleDistance(RotationSample another) {
        return (
                Math.abs(this.yaw - another.yaw) / 180 +
                    Math.abs(this.pitch - another.pitch) / 180 +
                    Math.abs(Math.abs(this.bodyYaw) - Math.abs(another.bodyYaw)) / 180 +
                    Math.abs(this.roll - another.roll) / 180
        ) / 4d;
    }

    public double getYaw() {
        return yaw;
    }

    public double getBodyYaw() {
        return bodyYaw;
    }

    public double getRoll() {
        return roll;
    }

    public double getPitch() {
        return pitch;
    }

    /**
     * Static accessors mirror the getters in a form usable as function references taking a sample.
     */
    public static double bodyYawOf(RotationSample sample) {return sample.bodyYaw;}
    public static double pitchOf(RotationSample sample) {return sample.pitch;}
    public static double yawOf(RotationSample sample) {return sample.yaw;}
    public static double rollOf(RotationSample sample) {return sample.roll;}
}
