/*
 * Immutable holder pairing a SampleOwner with pitch, yaw and roll values; all fields are set once
 * by the constructor and only read through getters.
 */
package me.quanebex.matrix;

public class LocationSample {
    private final double pitch;
    private final SampleOwner owner;
    private final double yaw;
    private final double roll;

    public double getYaw() {
        return yaw;
    }

    public double getRoll() {
        return roll;
    }

    public SampleOwner getOwner() {
        return owner;
    }

    /**
     * Arguments come in owner, pitch, yaw, roll order, which differs from the getter order.
     */
    public LocationSample(SampleOwner owner, double pitch, double yaw, double roll) {
        this.owner = owner;
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
    }

    public double getPitch() {
        return pitch;
    }
}
