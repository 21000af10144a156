/*
 * Holds a yaw and pitch pair that is set once by the constructor, with no setters.
 */
package me.quanebex.matrix;

/**
 * 视角旋转（yaw + pitch 浮点数对）。
 */
public class Rotation {
    private float yaw;   //y-axis
    private float pitch; //x-axis

    /**
     * Static accessor giving the same value as getPitch; a null rotation throws
     * NullPointerException.
     */
    public static float pitchOf(Rotation rotation) {
        return rotation.pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public Rotation(float yaw, float pitch) {
        //y-axis
        this.yaw = yaw;
        //x-axis
        this.pitch = pitch;
    }

    public float getPitch() {
        return pitch;
    }

}
