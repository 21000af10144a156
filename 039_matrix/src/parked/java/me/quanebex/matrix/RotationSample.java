/*
 * Holds one yaw, tilt and roll sample together with the SampleOrigin it came from. The constructor
 * takes yaw, tilt, roll, which is not the order Rotation uses.
 */
package me.quanebex.matrix;

public class RotationSample {
    private final SampleOrigin origin;

    private final double yaw, tilt, roll;

    public RotationSample(SampleOrigin origin, double yaw, double tilt, double roll) {
        this.origin = origin;
        this.yaw = yaw;
        this.tilt = tilt;
        this.roll = roll;
    }

    public double getYaw() {
        return yaw;
    }

    public double getTilt() {
        return tilt;
    }

    public double getRoll() {
        return roll;
    }

    public SampleOrigin getOrigin() {
        return origin;
    }
}
