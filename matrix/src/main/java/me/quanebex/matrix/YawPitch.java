/*
 * Pair of float yaw and pitch angles with getters and no setters.
 */
package me.quanebex.matrix;

public class YawPitch {
    public YawPitch(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float getYaw() {
        return yaw;
    }

    private float yaw,pitch;

    public float getPitch() {
        return pitch;
    }
}
