// Stand-in for Minecraft's entity (net.minecraft.server.v1_12_R1.Entity): the game's side of a stand-in entity. Its NBT
// holds the fire ticks and, for mobs, the NoAI flag; its box is the entity's size at its location; whether it stands on
// the ground is kept here.
package net.minecraft.server.v1_12_R1;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;

public class Entity {
    private final CraftEntity bukkitEntity;
    private boolean noAI;
    public boolean onGround = true;
    /** The world of an entity the game makes itself (a fake player); the others keep theirs in their CraftEntity. */
    public World world;

    public Entity(CraftEntity bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
    }

    public CraftEntity getBukkitEntity() {
        return bukkitEntity;
    }

    /** The entity's box: its width around its feet and its height above them; none for a kind of unknown size. */
    public AxisAlignedBB getBoundingBox() {
        double width;
        double height;
        switch (bukkitEntity.getType()) {
            case ARMOR_STAND:
                width = 0.5;
                height = 1.975;
                break;
            case DROPPED_ITEM:
                width = 0.25;
                height = 0.25;
                break;
            case PLAYER:
                width = 0.6;
                height = 1.8;
                break;
            case SKELETON:
                width = 0.6;
                height = 1.99;
                break;
            case SPIDER:
                width = 1.4;
                height = 0.9;
                break;
            case ZOMBIE:
                width = 0.6;
                height = 1.95;
                break;
            default:
                return null;
        }
        Location at = bukkitEntity.getLocation();
        return new AxisAlignedBB(at.getX() - width / 2, at.getY(), at.getZ() - width / 2, at.getX() + width / 2, at.getY() + height, at.getZ() + width / 2);
    }

    /** The tag kept beside the entity; the stand-in keeps none. */
    public NBTTagCompound getNBTTag() {
        return null;
    }

    public boolean isInvulnerable(DamageSource source) {
        throw new UnsupportedOperationException("a game hook the stand-in server never calls");
    }

    /**
     * Moves the entity by the distances; the stand-in world has no collisions, so it goes the whole way. An entity
     * without a Bukkit side (a fake player) has no place in the stand-in to move.
     */
    public void move(EnumMoveType type, double dx, double dy, double dz) {
        if (bukkitEntity != null) {
            bukkitEntity.setLocation(bukkitEntity.getLocation().add(dx, dy, dz));
        }
    }

    public Entity teleportTo(Location location, boolean portal) {
        throw new UnsupportedOperationException("a game hook the stand-in server never calls");
    }

    public void a(SoundEffect sound, float volume, float pitch) {
        throw new UnsupportedOperationException("a game hook the stand-in server never calls");
    }

    public Entity b(int dimension) {
        throw new UnsupportedOperationException("a game hook the stand-in server never calls");
    }

    public boolean bf() {
        throw new UnsupportedOperationException("a game hook the stand-in server never calls");
    }

    /** Saves the entity into the tag. */
    public void c(NBTTagCompound tag) {
        tag.setInt("Fire", bukkitEntity.getFireTicks());
        tag.setInt("NoAI", noAI ? 1 : 0);
    }

    public void checkBlockCollisions() {
        throw new UnsupportedOperationException("a game hook the stand-in server never calls");
    }

    /** Loads the entity from the tag. */
    public void f(NBTTagCompound tag) {
        bukkitEntity.setFireTicks(tag.getInt("Fire"));
        noAI = tag.getInt("NoAI") != 0;
    }
}
