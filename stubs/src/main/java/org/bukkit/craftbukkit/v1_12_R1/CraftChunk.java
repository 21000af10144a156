// Stand-in server's chunk: a view of 16x16 columns of a CraftWorld; every chunk is loaded.
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x;
    private final int z;

    public CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Block getBlock(int bx, int y, int bz) {
        return world.getBlockAt((x << 4) | (bx & 15), y, (z << 4) | (bz & 15));
    }

    /** The world's entities standing in this chunk's columns. */
    @Override
    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(entity -> entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean unload(boolean save, boolean safe) {
        return world.unloadChunk(x, z, save, safe);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftChunk && ((CraftChunk) obj).world == world && ((CraftChunk) obj).x == x && ((CraftChunk) obj).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, z);
    }
}
