/*
 * Four angles, set only in the constructor, with angularDistance giving the mean of their absolute
 * differences, each scaled by 1/180. Only roll is wrapped: IEEEremainder maps its difference into
 * [-180, 180], so rolls 350 and 10 differ by 20, not 340.
 */
package me.quanebex.matrix;

public class Orientation {
    private double yaw;
    private double pitch;
    private double roll;
    private double tilt;

    public double angularDistance(Orientation o) {
        // Example: a yaw difference of 90 and the rest equal gives 0.5 / 4 = 0.125; unwrapped
        // differences above 180 push the result past 1.
        return (Math.abs(this.yaw - o.yaw)/180d
                + Math.abs(this.pitch - o.pitch)/180d
                + Math.abs(Math.IEEEremainder(this.roll - o.roll, 360))/180d
                + Math.abs(this.tilt - o.tilt)/180d) / 4d;
    }

    public Orientation(double yaw, double pitch, double roll, double tilt) {
        super();
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.tilt = tilt;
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
}
