// Stand-in for the Bukkit API (org.bukkit.entity.Entity).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

public interface Entity {
    Location getLocation();

    World getWorld();

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean isOnGround();

    Entity getVehicle();

    float getFallDistance();

    Pose getPose();

    boolean hasGravity();

    boolean isInsideVehicle();

    boolean leaveVehicle();

    boolean teleport(Location location);

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);

    boolean teleport(Entity destination);

    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    String getName();

    String getCustomName();

    void setCustomName(String name);

    void setCustomNameVisible(boolean flag);

    int getFireTicks();

    void setFireTicks(int ticks);

    void setFallDistance(float distance);

    void setGravity(boolean gravity);

    void remove();

    boolean isDead();

    boolean isValid();

    Server getServer();
}
