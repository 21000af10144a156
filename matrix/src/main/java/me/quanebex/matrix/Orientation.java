package me.quanebex.matrix;

public class Orientation {
    private double yaw,
            pitch,
            speed,
            roll;

    /**
     * Constructs an instance representing orientation and speed data.
     *
     * @param roll the roll of the entity
     * @param pitch the pitch of the entity
     * @param yaw the yaw of the entity
     * @param speed the speed of the entity
     */
    public Orientation(double roll, double pitch, double yaw, double speed) {
        this.roll =roll;
        this.pitch = pitch;
        this.yaw = yaw;
        this.speed = speed;
    }

    /**
     * Each component difference is scaled by 180 and the four are averaged. For example, pitches
     * of 90 and 0 with everything else equal give 90 / 180 / 4 = 0.125.
     */
    public double difference(Orientation other) {
        double roll = Math.abs(this.roll - other.roll) / 180;
        double pitch = Math.abs(this.pitch - other.pitch) / 180;
        // Yaw is the angle between the two headings, so yaws of 170 and -170 are 20 apart.
        double yaw = Math.abs(Math.IEEEremainder(this.yaw - other.yaw, 360)) / 180;
        // Speed is divided by 180 as well, so it stays tiny next to the angle terms for ordinary
        // speeds.
        double speed = Math.abs(this.speed - other.speed) / 180;
        return (roll + pitch + yaw + speed) / 4;
    }

    public double getYaw() {
        return this.yaw;
    }

    public double getPitch() {
        return this.pitch;
    }

    public double getRoll() {
        return this.roll;
    }

    public double getSpeed() {
        return this.speed;
    }

    public static double getYaw(Orientation orientation) {
        return orientation.yaw;
    }

    public static double getRoll(Orientation orientation) {
        return orientation.roll;
    }

    public static double getSpeed(Orientation orientation) {
        return orientation.speed;
    }

    public static double getPitch(Orientation orientation) {
        return orientation.pitch;
    }

}
