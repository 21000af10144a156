// Stand-in server's block: a position in a CraftWorld, reading and writing the world's block map.
package org.bukkit.craftbukkit.v1_12_R1.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import net.minecraft.server.v1_12_R1.AxisAlignedBB;
import net.minecraft.server.v1_12_R1.BlockPosition;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.getType(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    @Override
    public byte getData() {
        return world.getData(x, y, z);
    }

    @Override
    public org.bukkit.block.data.BlockData getBlockData() {
        throw new UnsupportedOperationException("Block data came with 1.13; this server is 1.12");
    }

    @Override
    public void setData(byte data) {
        world.setData(x, y, z, data);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    /** The block's outline from the game's block, put at the block; a point at the block's corner for air. */
    @Override
    public BoundingBox getBoundingBox() {
        if (isEmpty()) {
            return new BoundingBox(x, y, z, x, y, z);
        }
        BlockPosition position = new BlockPosition(x, y, z);
        AxisAlignedBB box = world.getHandle().getType(position).e(world.getHandle(), position).a(position);
        return new BoundingBox(box.a, box.b, box.c, box.d, box.e, box.f);
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public BlockState getState() {
        return new CraftBlockState(this);
    }

    @Override
    public boolean isEmpty() {
        return getType() == Material.AIR;
    }

    @Override
    public boolean isLiquid() {
        Material type = getType();
        return type == Material.WATER || type == Material.STATIONARY_WATER || type == Material.LAVA || type == Material.STATIONARY_LAVA;
    }

    /** Turns the block to air; what it drops stays on the ground, where nothing here collects it. */
    @Override
    public boolean breakNaturally() {
        if (isEmpty()) {
            return false;
        }
        setType(Material.AIR);
        return true;
    }

    /** The block itself as an item; grass drops dirt and stone cobblestone, as in the game. */
    @Override
    public Collection<ItemStack> getDrops() {
        Collection<ItemStack> drops = new ArrayList<>();
        Material type = getType();
        if (type == Material.AIR || type == Material.BEDROCK || isLiquid()) {
            return drops;
        }
        drops.add(new ItemStack(type == Material.GRASS ? Material.DIRT : type == Material.STONE ? Material.COBBLESTONE : type));
        return drops;
    }

    /** The stand-in keeps no metadata (nothing can set it), so no block has any. */
    @Override
    public boolean hasMetadata(String metadataKey) {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftBlock && ((CraftBlock) obj).world == world && ((CraftBlock) obj).x == x && ((CraftBlock) obj).y == y && ((CraftBlock) obj).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "CraftBlock{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}";
    }
}
