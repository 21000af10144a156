/*
 * Rotation of four angles with getters and static accessors, plus a distance measure that averages
 * the differences between angles.
 */
package me.quanebex.matrix;

public class Rotation {
    private double yaw;

    private double pitch;

    private double roll;

    private double tilt;

    /**
     * 构造旋转对象
     */
    public Rotation(double yaw, double pitch, double roll, double tilt) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.tilt = tilt;
    }

    /**
     * Each axis difference is divided by 180 and the four results are averaged. For example, yaw
     * 90 against 0 with the other angles equal gives 0.5 / 4 = 0.125. Angles are not wrapped, so a
     * gap of more than 180 pushes a term above 1.
     */
    public double distanceTo(Rotation other) {
        final double yawDist = Math.abs(this.yaw - other.yaw) / 180.0;
        final double pitchDist = Math.abs(this.pitch - other.pitch) / 180.0;
        // Only the size of the roll counts, so a roll of 30 and a roll of -30 are zero distance
        // apart.
        final double rollDist = Math.abs(Math.abs(this.roll) - Math.abs(other.roll)) / 180.0; // 只绝对值的旋转轴
        final double tiltDist = Math.abs(this.tilt - other.tilt) / 180.0;
        return (yawDist + pitchDist + rollDist + tiltDist) / 4.0;
    }

    public double getYaw() {
        return yaw;
    }

    public double getPitch() {
        return pitch;
    }

    public double getRoll() {
        return roll;
    }

    public double getTilt() {
        return tilt;
    }

    public static double yawOf(Rotation rot) {
        return rot.yaw;
    }

    public static double pitchOf(Rotation rot) {
        return rot.pitch;
    }

    public static double rollOf(Rotation rot) {
        return rot.roll;
    }

    public static double tiltOf(Rotation rot) {
        return rot.tilt;
    }
}
