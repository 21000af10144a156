/*
 * Stores a yaw and a pitch fixed at construction; getPitch and the static pitchOf both return the
 * same pitch field.
 */
package me.quanebex.matrix;

public class Rotation {
    private float yaw;
    private float pitch;

    public Rotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public static float pitchOf(Rotation rotation) {
        return rotation.pitch;
    }

    public float getPitch() {
        return pitch;
    }
}
