/*
 * Declares the operations a movable entity offers: setting flight, motion and velocity, showing it
 * to a player, and checking ground, water and block contact.
 */
package me.quanebex.matrix.nms;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public interface MovingEntity {

    void setFlying(boolean b);

    void setMotion(double x, double y, double z);

    void showTo(Player player);

    Vector getVelocity();

    boolean hasBlockAt(int id, int data);

    boolean isOnGround();

    void setVelocity(Vector vector);

    boolean isInWater();

}
