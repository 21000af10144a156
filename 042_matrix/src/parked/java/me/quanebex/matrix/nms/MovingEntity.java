/*
 * Declares what a simulated movable entity offers: ground and movement state, velocity, relative
 * moves, a column passability test, a gravity toggle and attaching a player.
 */
package me.quanebex.matrix.nms;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public abstract interface MovingEntity {
    public abstract boolean isOnGround();

    public abstract boolean isMoving();

    public abstract Vector getVelocity();

    public abstract void setVelocity(Vector paramVector);

    public abstract void moveBy(double dx, double dy, double dz);

    public abstract boolean canMoveTo(int dx, int dz);

    public abstract void setGravity(boolean gravity);

    public abstract void attachPlayer(Player fakePlayer);
}
