// Stand-in server's entity: a position, velocity and fire in one of the server's worlds.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Pose;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

public abstract class CraftEntity implements Entity {
    private static final AtomicInteger ENTITY_IDS = new AtomicInteger(1);

    protected final CraftServer server;
    private final int entityId = ENTITY_IDS.getAndIncrement();
    private final UUID uniqueId;
    protected Location location;
    private Vector velocity = new Vector();
    private int fireTicks;
    private float fallDistance;
    private boolean gravity = true;
    private String customName;
    private boolean customNameVisible;
    private boolean dead;
    // Set by the console's ride line
    private Entity vehicle;
    private net.minecraft.server.v1_12_R1.Entity handle;

    protected CraftEntity(CraftServer server, UUID uniqueId, Location location) {
        this.server = server;
        this.uniqueId = uniqueId;
        this.location = location.clone();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /** Moves the entity without events, as the server does when a client's move is accepted. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public boolean isOnGround() {
        return getHandle().onGround;
    }

    public void setOnGround(boolean onGround) {
        getHandle().onGround = onGround;
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        setLocation(location);
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return getType().name();
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        this.customNameVisible = flag;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public Pose getPose() {
        return Pose.STANDING;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public boolean isInsideVehicle() {
        return getVehicle() != null;
    }

    @Override
    public boolean leaveVehicle() {
        boolean riding = vehicle != null;
        vehicle = null;
        return riding;
    }

    /** Seats the entity on the vehicle, as the server does when it gets on. */
    public void setVehicle(Entity vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    /** The game's own entity behind this one, made when first asked for. */
    public synchronized net.minecraft.server.v1_12_R1.Entity getHandle() {
        if (handle == null) {
            handle = createHandle();
        }
        return handle;
    }

    protected net.minecraft.server.v1_12_R1.Entity createHandle() {
        return new net.minecraft.server.v1_12_R1.Entity(this);
    }

    @Override
    public void remove() {
        dead = true;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead;
    }

    @Override
    public Server getServer() {
        return server;
    }

    /** One server tick of the entity's own state. */
    public void tick() {
        if (fireTicks > 0) {
            fireTicks--;
        }
    }
}
