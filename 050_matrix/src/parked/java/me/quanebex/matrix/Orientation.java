package me.quanebex.matrix;

public class Orientation {
    private double pitch;
    private double yaw;
    private double tilt;
    private double roll;

    public double getRoll() {
        return roll;
    }

    public double getYaw() {
        return yaw;
    }

    public Orientation(double yaw, double pitch, double roll, double tilt) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.tilt = tilt;
    }

    public double getPitch() {
        return pitch;
    }

    public double getTilt() {
        return tilt;
    }

    /**
     * Mean of four angle gaps, each divided by 180, e.g. yaw gaps of 90 with all else equal give
     * 0.125. Roll is the angle between the two rolls, so rolls of 170 and -170 are 20 apart.
     */
    public double distanceTo(Orientation other) {
        double yawDiff = Math.abs(this.yaw - other.yaw) / 180.0D;
        double pitchDiff = Math.abs(this.pitch - other.pitch) / 180.0D;
        double rollDiff = Math.abs(Math.IEEEremainder(this.roll - other.roll, 360.0D)) / 180.0D;
        double tiltDiff = Math.abs(this.tilt - other.tilt) / 180.0D;
        return (yawDiff + pitchDiff + rollDiff + tiltDiff) / 4.0D;
    }
}
