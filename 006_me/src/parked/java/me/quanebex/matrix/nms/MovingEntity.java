/*
 * Declares the operations on a simulated moving entity: velocity, position, ground and water
 * state, chunk presence, and copying state from a Bukkit Player.
 */
package me.quanebex.matrix.nms;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public interface MovingEntity {
   Vector getVelocity();

   void setVelocity(Vector velocity);

   void setPosition(double x, double y, double z);

   void setOnGround(boolean onGround);

   boolean isOnGround();

   boolean hasChunkAt(int x, int z);

   boolean isInWater();

   void copyFrom(Player player);
}
