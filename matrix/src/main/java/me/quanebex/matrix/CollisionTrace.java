package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Finds what a player's box (0.6 wide, 1.8 high) runs into on a move: the solid blocks, taken as full cubes, that
 * the box overlaps anywhere between the two positions.
 */
public class CollisionTrace {
    private static final double HALF_WIDTH = 0.3;
    private static final double HEIGHT = 1.8;

    public static CollisionCache trace(Player player, World world, Location from, Location to) {
        double minX = Math.min(from.getX(), to.getX()) - HALF_WIDTH;
        double minY = Math.min(from.getY(), to.getY());
        double minZ = Math.min(from.getZ(), to.getZ()) - HALF_WIDTH;
        double maxX = Math.max(from.getX(), to.getX()) + HALF_WIDTH;
        double maxY = Math.max(from.getY(), to.getY()) + HEIGHT;
        double maxZ = Math.max(from.getZ(), to.getZ()) + HALF_WIDTH;
        List<Block> blocks = new ArrayList<>();
        for (int x = (int) Math.floor(minX); x < maxX; x++) {
            for (int y = (int) Math.floor(minY); y < maxY; y++) {
                for (int z = (int) Math.floor(minZ); z < maxZ; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (block.getType().isSolid()) {
                        blocks.add(block);
                    }
                }
            }
        }
        return new CollisionCache(blocks);
    }
}
