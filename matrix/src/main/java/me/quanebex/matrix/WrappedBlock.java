package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * A block position of a world, read only when asked: its type comes from the world at that moment.
 */
public class WrappedBlock {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    private WrappedBlock(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static WrappedBlock of(Location location) {
        return new WrappedBlock(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public WrappedBlock getRelative(BlockFace face) {
        return new WrappedBlock(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    public Block getBlock() {
        return world.getBlockAt(x, y, z);
    }

    public Material getType() {
        return getBlock().getType();
    }
}
