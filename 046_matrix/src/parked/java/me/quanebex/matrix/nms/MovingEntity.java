/*
 * Declares what a version-specific moving entity exposes: setting velocity, ground state, position
 * and its player, and reading flight, water, velocity and whether given chunk coordinates are in
 * range.
 */
package me.quanebex.matrix.nms;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public interface MovingEntity {

    void setVelocity(Vector vector);

    void setOnGround(boolean onGround);

    boolean isFlying();

    Vector getVelocity();

    boolean isInWater();

    boolean isInRange(int chunkX, int chunkZ);
    
    void setPlayer(final Player player);
    
    void setPosition(final double x, final double y, final double z);

}
