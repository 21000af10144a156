/*
 * Contract for a simulated movable entity: set its position, velocity and ground state, move it,
 * test it against X and Z borders and attach a player.
 */
package me.quanebex.matrix.nms;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public interface MovingEntity {
    void moveTo(double x, double y, double z);

    void setVelocity(Vector velocity);

    void setPosition(Vector position);

    boolean checkBounds(int xBorder, int zBorder);

    void setOnGround(boolean onGround);

    boolean isFlying();

    boolean hasMoved();

    Vector getVelocity();

    void attachPlayer(Player player);
}
