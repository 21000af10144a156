package me.quanebex.matrix;

public class ProfileSignature {

    private double yaw;
    private double pitch;

    public double getTilt() {
        return tilt;
    }

    public double getRoll() {
        return roll;
    }

    private double roll;
    private double tilt;

    public ProfileSignature(double yaw, double pitch, double roll, double tilt) {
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


    /**
     * Compute the distance between signatures as the average of the absolute differences
     * of the four values, each divided by 180. Roll values are compared by magnitude only.
     *
     * @param other signature to compare with
     * @return averaged distance
     */
    public double distanceTo(ProfileSignature other) {
        double yawDistance = Math.abs(this.yaw - other.yaw) / 180.0;
        double pitchDistance = Math.abs(this.pitch - other.pitch) / 180.0;
    	// Taking the absolute value first makes a roll of -30 match a roll of 30.
    	double rollDistance = Math.abs(Math.abs(this.roll) - Math.abs(other.roll)) / 180.0;
    	double tiltDistance = Math.abs(this.tilt - other.tilt) / 180.0;
        return (yawDistance + pitchDistance + rollDistance + tiltDistance) / 4.0;
    }

}
