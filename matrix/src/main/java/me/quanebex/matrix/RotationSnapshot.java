/*
 * Stores four rotation values set once by the constructor, with a distance measure that compares
 * two snapshots.
 */
package me.quanebex.matrix;

public class RotationSnapshot {
    private double yaw;
    private double pitch;
    private double roll;
    private double bias;

    public double getYaw() {
        return this.yaw;
    }

    public double getPitch() {
        return this.pitch;
    }

    public double getRoll() {
        return this.roll;
    }

    public double getBias() {
        return this.bias;
    }

    public static double yawOf(RotationSnapshot s) {
        return s.yaw;
    }

    public static double pitchOf(RotationSnapshot s) {
        return s.pitch;
    }

    public static double rollOf(RotationSnapshot s) {
        return s.roll;
    }

    public static double biasOf(RotationSnapshot s) {
        return s.bias;
    }

    public RotationSnapshot(double yaw, double pitch, double roll, double bias) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.bias = bias;
    }

    /**
     * Each component's difference is divided by 180 and the four are averaged. Roll compares
     * magnitudes only, so 30 and -30 count as equal. For example, yaw 90 against 0 with the rest
     * equal gives (0.5+0+0+0)/4 = 0.125.
     */
    public double distanceTo(RotationSnapshot other) {
        double yawDiff = Math.abs(this.yaw - other.yaw) / 180.0;
        double pitchDiff = Math.abs(this.pitch - other.pitch) / 180.0;
        double rollDiff = Math.abs(Math.abs(this.roll) - Math.abs(other.roll)) / 180.0;
        double biasDiff = Math.abs(this.bias - other.bias) / 180.0;
        return (yawDiff + pitchDiff + rollDiff + biasDiff) / 4.0;
    }
}
