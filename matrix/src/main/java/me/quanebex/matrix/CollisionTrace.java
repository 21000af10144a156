package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Finds what a player's box (0.6 wide, 1.8 high) runs into on a move: the blocks the box overlaps anywhere between
 * the two positions, of every kind, with the solid ones taken as full cubes.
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
                    blocks.add(world.getBlockAt(x, y, z));
                }
            }
        }
        return new CollisionCache(blocks);
    }

    /** The kinds of block the box overlaps on the move. */
    public static List<Material> getCollidedMaterials(Player player, Location from, Location to) {
        return trace(player, from.getWorld(), from, to).getBlockList();
    }

    /** A setback to the location puts the player's box in no solid block. */
    public static boolean canReach(Location location, PlayerData data) {
        return !trace(data.getPlayer(), location.getWorld(), location, location).hasCollision();
    }

    /** The move ends standing on a block, so an upward move of up to 0.6 is a step onto it. */
    public static boolean isStepAllowed(Player player, Location to, PlayerData data) {
        return CollisionUtil.canStepUp(to) && canReach(to, data);
    }

    /**
     * How far the box really moves up or down from one position towards the other: the vertical move, cut short by
     * the first solid block in the way.
     */
    public static double traceVerticalMove(Player player, PlayerData data, World world, Vector from, Vector to) {
        double move = to.getY() - from.getY();
        int minX = (int) Math.floor(from.getX() - HALF_WIDTH);
        int maxX = (int) Math.floor(from.getX() + HALF_WIDTH - 1.0E-7);
        int minZ = (int) Math.floor(from.getZ() - HALF_WIDTH);
        int maxZ = (int) Math.floor(from.getZ() + HALF_WIDTH - 1.0E-7);
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (move < 0) {
                    // The highest solid top between the feet and where they would end
                    for (int y = (int) Math.floor(from.getY() - 1.0E-7); y >= Math.floor(from.getY() + move); y--) {
                        if (world.getBlockAt(x, y, z).getType().isSolid() && y + 1 <= from.getY() + 1.0E-7) {
                            move = Math.max(move, y + 1 - from.getY());
                            break;
                        }
                    }
                } else if (move > 0) {
                    // The lowest solid bottom between the head and where it would end
                    double head = from.getY() + HEIGHT;
                    for (int y = (int) Math.floor(head); y < head + move; y++) {
                        if (world.getBlockAt(x, y, z).getType().isSolid() && y >= head - 1.0E-7) {
                            move = Math.min(move, y - head);
                            break;
                        }
                    }
                }
            }
        }
        return move;
    }
}
