/*
 * Declares what a movable entity exposes: sneaking and flying state, velocity, position, owner,
 * and whether a chunk is loaded.
 */
package me.quanebex.matrix.nms;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public interface MovingEntity {

    boolean isSneaking();

    boolean isFlying();

    void setFlying(boolean b);

    Vector getVelocity();

    void setVelocity(Vector vec);

    void setPosition(double x, double y, double z);

    void setOwner(Player player);

    boolean isChunkLoaded(int x, int z);

}
