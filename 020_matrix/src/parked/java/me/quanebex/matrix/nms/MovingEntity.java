/*
 * Lets callers read and directly set an entity's position, velocity, and ground or flying state.
 */
package me.quanebex.matrix.nms;

import org.bukkit.util.Vector;

public interface MovingEntity {
    void move(double x, double y, double z);

    boolean isFlying();

    Vector getVelocity();

    void setOnGround(boolean flag);

    void setVelocity(Vector vector);

    void setPosition(Vector position);

    boolean isOnGround();
}
