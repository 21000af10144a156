/*
 * Contract for a movable entity: gravity, liquid and bounds queries, velocity and position
 * control, teleport state, and syncing to a player.
 */
package me.quanebex.matrix.nms;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public interface MovingEntity {
    void setGravity(boolean gravity);
    boolean checkBounds(int moving, int max);
    boolean isInLiquid();

    void setVelocity(Vector vector);
    Vector getVelocity();

    boolean isTeleporting();

    void setPosition(double x, double y, double z);
    void syncTo(Player player);
}
