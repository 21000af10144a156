/*
 * Holds two yaw/pitch pairs fixed at construction and measures a scaled distance to another pair.
 * Instance and static getters read the same fields.
 */
package me.quanebex.matrix;

public class RotationPair {
    private double yaw1;
    private double pitch1;
    private double yaw2;
    private double pitch2;

    public double getPitch2() {
        return pitch2;
    }

    public double getYaw1() {
        return yaw1;
    }

    public static double getPitch2(RotationPair o) {
        return o.pitch2;
    }

    public static double getYaw1(RotationPair o) {
        return o.yaw1;
    }

    public double getPitch1() {
        return pitch1;
    }

    public static double getPitch1(RotationPair o) {
        return o.pitch1;
    }

    public RotationPair(double yaw1, double pitch1, double yaw2, double pitch2) {
        this.yaw1 = yaw1;
        this.pitch1 = pitch1;
        this.yaw2 = yaw2;
        this.pitch2 = pitch2;
    }

    public double angleDistance(RotationPair o) {
        // Each of the four absolute differences is divided by 180 and the four results are
        // averaged. The second yaw compares magnitudes only, so 30 and -30 count as equal. Yaw1 of
        // 10 against 100, with the rest equal, gives 90 / 180 / 4 = 0.125.
        return (Math.abs(this.yaw1 - o.yaw1) / 180.0 + Math.abs(this.pitch1 - o.pitch1) / 180.0 + Math.abs(Math.abs(this.yaw2) - Math.abs(o.yaw2)) / 180.0 + Math.abs(this.pitch2 - o.pitch2) / 180.0) / 4.0;
    }

    public static double getYaw2(RotationPair o) {
        return o.yaw2;
    }

    public double getYaw2() {
        return yaw2;
    }
}
