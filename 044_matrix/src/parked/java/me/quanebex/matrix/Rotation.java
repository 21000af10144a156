/*
 * Holds a pitch and yaw pair, set only by the constructor, and also offers a static yaw reader.
 */
package me.quanebex.matrix;

public class Rotation {

    private float pitch;
    private float yaw;

    public float getYaw() {
        return yaw;
    }

    public static float getYaw_static(Rotation rotation) {
        return rotation.yaw;
    }

    public float getPitch() {
        return pitch;
    }

    /**
     * Pitch comes first; passing yaw then pitch compiles but swaps the two.
     */
    public Rotation(float pitch, float yaw) {
        this.pitch = pitch;
        this.yaw = yaw;
    }
}
