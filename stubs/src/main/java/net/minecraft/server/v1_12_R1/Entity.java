// Stand-in for Minecraft's entity (net.minecraft.server.v1_12_R1.Entity): the game's side of a stand-in entity. Its NBT
// holds the fire ticks and, for mobs, the NoAI flag.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;

public class Entity {
    private final CraftEntity bukkitEntity;
    private boolean noAI;

    public Entity(CraftEntity bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
    }

    /** The tag kept beside the entity; the stand-in keeps none. */
    public NBTTagCompound getNBTTag() {
        return null;
    }

    /** Saves the entity into the tag. */
    public void c(NBTTagCompound tag) {
        tag.setInt("Fire", bukkitEntity.getFireTicks());
        tag.setInt("NoAI", noAI ? 1 : 0);
    }

    /** Loads the entity from the tag. */
    public void f(NBTTagCompound tag) {
        bukkitEntity.setFireTicks(tag.getInt("Fire"));
        noAI = tag.getInt("NoAI") != 0;
    }
}
