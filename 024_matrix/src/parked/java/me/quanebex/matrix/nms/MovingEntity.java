/*
 * Declares the operations a movable entity offers: velocity, ground state, position, sneaking,
 * adding a viewing player, and a block check at an x, z column.
 */
package me.quanebex.matrix.nms;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public interface MovingEntity {
    void setVelocity(Vector vector);
    Vector getVelocity();

    boolean isOnGround();

    void setPosition(double x, double y, double z);
    void addViewer(Player player);

    boolean isSneaking();
    void setSneaking(boolean sneaking);

    boolean hasBlockAt(int x, int z);
}
