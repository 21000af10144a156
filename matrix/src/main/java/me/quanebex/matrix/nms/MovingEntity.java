/*
 * Lets the code move a server-side entity and read or set its position, ground state, velocity,
 * water state and controlling player.
 */
package me.quanebex.matrix.nms;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public interface MovingEntity {
    void moveTo(double x, double y, double z);

    boolean isOnGround();

    void setOnGround(boolean onGround);

    void setVelocity(Vector velocity);

    Vector getVelocity();

    boolean canStandAt(int cx, int cz);

    boolean isInWater();

    void setControllingPlayer(Player player);
}
