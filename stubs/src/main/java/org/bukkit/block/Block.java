// Stand-in for the Bukkit API (org.bukkit.block.Block); implemented by the stand-in server's CraftBlock.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public interface Block {
    Material getType();

    void setType(Material type);

    byte getData();

    /** From 1.13 on; the stand-in is a 1.12 server, where blocks have a data value instead. */
    org.bukkit.block.data.BlockData getBlockData();

    @Deprecated
    void setData(byte data);

    int getX();

    int getY();

    int getZ();

    World getWorld();

    BoundingBox getBoundingBox();

    Chunk getChunk();

    Location getLocation();

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    BlockState getState();

    boolean isEmpty();

    boolean isLiquid();

    boolean breakNaturally();

    Collection<ItemStack> getDrops();

    boolean hasMetadata(String metadataKey);
}
